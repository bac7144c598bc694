/*
 * Uploaded files stay in the folder across runs because nothing clears it. An unknown id gives an
 * unsuccessful result with no data.
 */
package com.qingfeng.common.fastdfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the FastDFS file-store client, which no registry serves: stores each file under a
 * new id in a local folder (qfs under the temp folder). isPicture, isCompress,
 * width and height are not used.
 */
public class DefaultQfsManager {
	private File dir = new File(System.getProperty("java.io.tmpdir"), "qfs");

	public ResultDO<UploadResult> saveFile(InputStream inStream, String fileName, boolean isPicture, boolean isCompress,
			Integer width, Integer height) {
		String id = UUID.randomUUID().toString();
		try {
			dir.mkdirs();
			Files.copy(inStream, new File(dir, id).toPath());
			return new ResultDO<UploadResult>(true, null, new UploadResult(id));
		} catch (IOException e) {
			return new ResultDO<UploadResult>(false, "save " + fileName + " failed: " + e, null);
		}
	}

	public ResultDO<UploadResult> saveFile(byte[] data, String fileName, boolean isPicture, boolean isCompress,
			Integer width, Integer height) {
		return saveFile(new ByteArrayInputStream(data), fileName, isPicture, isCompress, width, height);
	}

	public ResultDO<FetchResult> fetchFile(String id) {
		File file = new File(dir, id);
		if (file.isFile()) {
			return new ResultDO<FetchResult>(true, null, new FetchResult(file.getPath()));
		}
		return new ResultDO<FetchResult>(false, "no file " + id, null);
	}
}
