package com.brarofen.utility.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MemcachedUtilTest {
	private static MemcachedClient client;
	private static MemcachedUtil cache = new MemcachedUtil();
	/**
	 * The key is random for each test instance, so tests and earlier runs against the same server
	 * do not see each other's values.
	 */
	private final String key = "test_" + UUID.randomUUID();

	@BeforeClass
	public static void connect() throws Exception {
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder("127.0.0.1:11211");
		builder.setCommandFactory(new BinaryCommandFactory());
		client = builder.build();
		cache.setMemcachedClient(client);
		cache.setIsOpen(true);
		// Sets a default expiry of 60.
		cache.setExpires(60);
	}

	@AfterClass
	public static void shutdown() throws Exception {
		client.shutdown();
	}

	/** A counter from 0 by 1; an update of 5 meets a conflict: another client sets 100 meanwhile. */
	private class Counter extends AbsCASOpt<Integer> {
		private final boolean initNew, redo;

		Counter(boolean initNew, boolean redo) {
			this.initNew = initNew;
			this.redo = redo;
		}

		public Integer getNewValue(Integer oldValue) {
			if (oldValue == 5) {
				try {
					// This write lands between cas reading 5 and storing 6, so the stored value
					// has changed under the update and the cas write fails.
					cache.set(key, 100);
				} catch (Exception e) {
					// getNewValue cannot throw checked exceptions, so the failure is wrapped in an
					// unchecked exception.
					throw new IllegalStateException(e);
				}
			}
			return oldValue + 1;
		}

		public Integer initValue() {
			return 0;
		}

		public boolean isInitNewValue() {
			return initNew;
		}

		public boolean isRedoConflicts() {
			return redo;
		}
	}

	@Test
	public void setGetDelete() throws Exception {
		assertTrue(cache.set(key, "v"));
		assertEquals("v", cache.get(key));
		assertTrue(cache.delete(key));
		assertNull(cache.get(key));
	}

	@Test
	public void closedSwitchAndBlankKeyDoNothing() throws Exception {
		MemcachedUtil closed = new MemcachedUtil();
		closed.setMemcachedClient(client);
		// This instance is never opened, so set returns false, and the add below stores nothing
		// either, which the open cache confirms.
		assertFalse(closed.set(key, "v"));
		closed.addWithNoReply(key, "v");
		assertNull(cache.get(key));
		// A blank key is refused: set returns false, get of an empty key gives null, and delete of
		// null returns false.
		assertFalse(cache.set(" ", "v"));
		assertNull(cache.get(""));
		assertFalse(cache.delete(null));
	}

	@Test
	public void addWithNoReplyStoresOnlyWhenAbsent() throws Exception {
		cache.addWithNoReply(key, "first");
		// The key already exists, so this add is ignored, and with no reply there is no result to
		// check.
		cache.addWithNoReply(key, "second");
		assertEquals("first", cache.get(key));
	}

	@Test
	public void getAndTouchAndTouchChangeExpiry() throws Exception {
		String shortened = key + "_short";
		// Tracing the expiry changes: key starts at 1 s and getAndTouch extends it to 100 s, while
		// shortened starts at 100 s and touch cuts it to 1 s. After 2.1 s, only key is still
		// present.
		cache.set(key, 1, "v");
		cache.set(shortened, 100, "w");
		assertEquals("v", cache.getAndTouch(key, 100));
		assertTrue(cache.touch(shortened, 1));
		Thread.sleep(2100);
		assertEquals("v", cache.get(key));
		assertNull(cache.get(shortened));
	}

	@Test
	public void casCreatesThenUpdates() throws Exception {
		// The key is new and initNew is true, so initValue 0 goes through getNewValue and 1 is
		// stored. The next call reads 1 and stores 2.
		assertEquals(Integer.valueOf(1), cache.cas(key, new Counter(true, true)));
		assertEquals(Integer.valueOf(2), cache.cas(key, new Counter(true, true)));
		assertEquals(2, (int) cache.get(key));
		// With initNew false, a missing key stores initValue as it is, so 0 is returned.
		assertEquals(Integer.valueOf(0), cache.cas(key + "_plain", new Counter(false, true)));
	}

	@Test
	public void casRetriesConflicts() throws Exception {
		cache.set(key, 5);
		// Traced: cas reads 5, getNewValue writes 100 and returns 6, and the write fails. The redo
		// then reads 100 and stores 101.
		assertEquals(Integer.valueOf(101), cache.cas(key, new Counter(true, true)));
	}

	@Test(expected = TimeoutException.class)
	public void casWithoutRetriesFailsOnConflict() throws Exception {
		cache.set(key, 5);
		// With redo off, the conflict at 5 surfaces as a TimeoutException.
		cache.cas(key, new Counter(true, false));
	}

	@Test(expected = InterruptedException.class)
	public void casInterruptedAfterLosingAddThrows() throws Exception {
		// Traced: the key is missing, so initValue 5 passes through getNewValue, which writes 100
		// and returns 6. The add of 6 then loses. On the next pass, reading 100 sets the thread's
		// interrupt flag, and the call is expected to end with InterruptedException.
		cache.cas(key, new Counter(true, true) {
			boolean interrupted;

			public Integer initValue() {
				return 5; // the add loses: another client sets 100 meanwhile
			}

			public Integer getNewValue(Integer oldValue) {
				if (oldValue == 100 && !interrupted) {
					interrupted = true;
					Thread.currentThread().interrupt();
				}
				return super.getNewValue(oldValue);
			}
		});
	}

	@Test
	public void getListByKeyReadsEmptyListAsMissing() throws Exception {
		// A stored empty list reads back as null, the same as a missing key.
		cache.set(key, new ArrayList<String>(Arrays.asList("a")));
		assertEquals(Arrays.asList("a"), cache.getListByKey(key));
		cache.set(key, new ArrayList<String>());
		assertNull(cache.getListByKey(key));
	}

	@Test
	public void containKey() throws Exception {
		assertFalse(cache.containKey(key));
		cache.set(key, "v");
		assertTrue(cache.containKey(key));
	}

	@Test(expected = NumberFormatException.class)
	public void getWeightsParsesListAndRejectsSpaces() {
		// The space in "3, 1" causes a NumberFormatException. The first assertion must pass before
		// that point, or the test fails on the assertion instead.
		assertEquals(Arrays.asList(3, 1, 2), MemcachedUtil.getWeights("3,1,2"));
		MemcachedUtil.getWeights("3, 1");
	}
}
