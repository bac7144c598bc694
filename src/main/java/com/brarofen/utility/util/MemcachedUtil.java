/*
 * Wraps an xmemcached client behind an on/off switch and a default expiry in seconds. get, set,
 * delete and addWithNoReply do nothing when the switch is off, the client is unset or the key is
 * blank. getAndTouch, touch, cas and containKey call the client directly. cas reads the key, then
 * either adds an initial value from AbsCASOpt or runs a compare-and-set loop through an
 * XCASOperation that remembers what it wrote.
 */
package com.brarofen.utility.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.GetsResponse;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.exception.MemcachedException;

@SuppressWarnings("all")
public class MemcachedUtil {

	private boolean isOpen;// 是否开启
	private int expires;// 有效期秒
	
	private MemcachedClient memcachedClient;

	@SuppressWarnings("unchecked")
	public <T> void addWithNoReply(String key, T t) throws InterruptedException, MemcachedException {
		// Uses the configured default expiry.
		this.addWithNoReply(key, expires, t);
	}

	@SuppressWarnings("unchecked")
	public <T> void addWithNoReply(String key, int expires, T t) throws InterruptedException, MemcachedException {
		if (CommonUtil.isNullOrSpace(key)) {// key值为空
			return;
		}
		if (isOpen && null != memcachedClient) {
			memcachedClient.addWithNoReply(key, expires, t);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> boolean set(String key, T t) throws TimeoutException, InterruptedException, MemcachedException {
		return this.set(key, expires, t);
	}

	@SuppressWarnings("unchecked")
	public <T> boolean set(String key, int expires, T t) throws TimeoutException, InterruptedException, MemcachedException {
		if (CommonUtil.isNullOrSpace(key)) {// key值为空
			return false;
		}
		boolean result = false;
		if (isOpen && null != memcachedClient) {
			result = memcachedClient.set(key, expires, t);
		}
		return result;
	}

	public boolean delete(String key) throws TimeoutException, InterruptedException, MemcachedException {
		if (CommonUtil.isNullOrSpace(key)) {// key值为空
			return false;
		}
		if (isOpen && null != memcachedClient) {
			return memcachedClient.delete(key);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) throws TimeoutException, InterruptedException, MemcachedException {
		if (CommonUtil.isNullOrSpace(key)) {// key值为空
			return null;
		}
		if (isOpen && null != memcachedClient) {
			return memcachedClient.get(key);
		}
		return null;
	}

	@SuppressWarnings("all")
	public <T> T getAndTouch(String key, int newExpireTime) throws TimeoutException, InterruptedException, MemcachedException {
		return memcachedClient.getAndTouch(key, newExpireTime);
	}

	@SuppressWarnings("all")
	public boolean touch(String key, int newExpireTime) throws TimeoutException, InterruptedException, MemcachedException {
		return memcachedClient.touch(key, newExpireTime);
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}
	
	public void setMemcachedClient(MemcachedClient memcachedClient)
	{
		this.memcachedClient = memcachedClient;
	}

	/**
	 * Parses a comma-separated list, for example "3,1,2" gives [3, 1, 2]; any part that is not an
	 * integer throws NumberFormatException.
	 */
	public static List<Integer> getWeights(String weights) {
		String[] weightArr = weights.split(",");
		List<Integer> list = new ArrayList<Integer>();
		for (String s : weightArr) {
			list.add(Integer.parseInt(s));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public <T> T cas(String key, final AbsCASOpt<T> casOpt) throws TimeoutException, InterruptedException, MemcachedException {
		GetsResponse<T> response = memcachedClient.gets(key);
		// The value to add for a missing key: initValue() itself, or getNewValue(initValue()) when
		// isInitNewValue is true.
		T t = casOpt.initValue();
		if (casOpt.isInitNewValue()) {
			t = casOpt.getNewValue(casOpt.initValue());
		}
		// max is 8192 with retries on and 1 with retries off.
		final int max = casOpt.isRedoConflicts() ? AbsCASOpt.MAX_TRIES : 1;
		// A null response means the key was missing at read time.
		if (null == response) {
			for (int i=0;i<max;i++) {
				if (memcachedClient.add(key, casOpt.initExp(), t)) {
					return t;
				}
				// Exceptions, interrupts and timeouts included, are passed on to the caller.
				return cas(key, casOpt);// 尝试一次
			}
		} else {
			XCASOperation<T> operation = new XCASOperation<T>() {
				// Records the last value computed, so the caller receives what was actually stored
				// after any retries.
				private T lastValue = null;

				@Override
				public int getMaxTries() {
					return casOpt.isRedoConflicts() ? AbsCASOpt.MAX_TRIES : 0;
				}

				@Override
				public T getNewValue(long currentCAS, T currentValue) {
					lastValue = casOpt.getNewValue(currentValue);
					return lastValue;
				}

				@Override
				public T getLastValue() {
					return lastValue;
				}
			};
			// When the write fails, null is returned, as it is when the missing-key branch runs no
			// loop.
			boolean casFlag = memcachedClient.cas(key, operation);
			if (casFlag) {
				return operation.getLastValue();
			}
		}
		return null;
	}
	
	protected void finalize() throws Throwable {  
		// Releases the client's connections when this object is finalized, if the client is still
		// running.
		if (memcachedClient != null && !memcachedClient.isShutdown()) {
			memcachedClient.shutdown();
			LogUtils.info("Shutdown MemcachedManager...");
		}
	}

	// 获取list集合，集合为空时返回null
	public <T> List<T> getListByKey(String key) throws TimeoutException, InterruptedException, MemcachedException{
		List<T> obj = this.get(key);
		// An empty cached list is treated the same as a missing key.
		if (obj == null || obj.isEmpty()) {
			return null;
		}
		else {
			return obj;
		}
	}


     //true表示存在，该key在集合中
	public boolean containKey(String key) throws TimeoutException, InterruptedException, MemcachedException{
		// Checks only whether the key exists, using gets, and ignores the value.
		GetsResponse<Object> response = memcachedClient.gets(key);
		if(response == null){
			return false;
		}
		return true;
	}

}
