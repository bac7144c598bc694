/*
 * Wraps one file id.
 */
package com.qingfeng.common.fastdfs;

/** Part of the FastDFS client stand-in (see DefaultQfsManager): the stored file's id. */
public class UploadResult {
	private final String id;

	public UploadResult(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
