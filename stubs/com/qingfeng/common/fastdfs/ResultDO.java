/*
 * Pairs a success flag and message with a payload.
 */
package com.qingfeng.common.fastdfs;

/** Part of the FastDFS client stand-in (see DefaultQfsManager): a call's outcome. */
public class ResultDO<T> {
	private final boolean success;
	private final String message;
	private final T date;

	public ResultDO(boolean success, String message, T date) {
		this.success = success;
		this.message = message;
		this.date = date;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getDate() {
		return date;
	}
}
