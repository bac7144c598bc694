/*
 * Carries one file path.
 */
package com.qingfeng.common.fastdfs;

/** Part of the FastDFS client stand-in (see DefaultQfsManager): the stored file's path. */
public class FetchResult {
	private final String filePath;

	public FetchResult(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
