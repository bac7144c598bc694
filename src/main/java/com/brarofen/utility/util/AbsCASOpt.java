/*
 * Describes one compare-and-set update for MemcachedUtil.cas: the starting value for a missing
 * key, how an old value becomes a new one, and whether conflicting writes are retried.
 */
package com.brarofen.utility.util;

public abstract class AbsCASOpt<T> {
	/**
	 * 8192 attempts, used when isRedoConflicts returns true.
	 */
	public static final int      MAX_TRIES = 1024 * 8;

    public abstract T getNewValue(T oldValue);

    public abstract T initValue();

    /**
     * 获取初始化命令执行期限(新命令)
     * 
     * @return 命令执行期限，默认为0，表示不会过期
     */
    public int initExp() {
        return 0;
    }

    /**
     * 是否用新命令初始化值
     * 
     * @return true:初始化时存入getNewValue(initValue())的值 false:直接存入initValue()的值
     */
    public boolean isInitNewValue() {
        return true;
    }

    /**
     * 是否在并发修改冲突时重试
     * 
     * @return true:重新获取值并计算，直到修改成功 false:直接判定为修改失败
     */
    public boolean isRedoConflicts() {
        return true;
    }
}
