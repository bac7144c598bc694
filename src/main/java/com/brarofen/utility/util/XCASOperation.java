/*
 * Adds getLastValue to CASOperation so MemcachedUtil.cas can return the value it stored.
 */
package com.brarofen.utility.util;

import net.rubyeye.xmemcached.CASOperation;

public interface XCASOperation<T> extends CASOperation<T> {
	public T getLastValue();
}
