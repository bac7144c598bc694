/*
 * Stores files through the injected DefaultQfsManager and reads stored file paths back by id.
 * createCodeImg renders text as a QR code JPEG in memory and stores those bytes through the same
 * manager. Failures reported in a ResultDO are logged instead of thrown.
 */
package com.brarofen.utility.util;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.qingfeng.common.fastdfs.DefaultQfsManager;
import com.qingfeng.common.fastdfs.FetchResult;
import com.qingfeng.common.fastdfs.ResultDO;
import com.qingfeng.common.fastdfs.UploadResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;

public class FileUploadUtil {
	@Autowired
	private DefaultQfsManager qfsManager;

	public UploadResult uploadFile(InputStream inStream, String fileName,boolean isPicture, boolean isCompress, Integer width, Integer height) {

		// When the save fails, the message is logged and rt.getDate() is still returned to the
		// caller.
		ResultDO<UploadResult> rt = qfsManager.saveFile(inStream, fileName,isPicture, isCompress, width, height);
		if (!rt.isSuccess()) {
			LogUtils.error(rt.getMessage());
		}
		return rt.getDate();
	}
	
	/**
	 * 获取文件路径
	 * @param id
	 * @return
	 */
	public String fetchFile(String id){
		// Returns the stored file path on success and null after logging the message on failure.
		ResultDO<FetchResult> rt = qfsManager.fetchFile(id);
		if(rt.isSuccess()){
			return  rt.getDate().getFilePath();
		}
		LogUtils.error(rt.getMessage());
		return null;
	}
	
	public UploadResult createCodeImg(String contents,String fileName,boolean isPicture,boolean isCompress, Integer width, Integer height) throws Exception{
		// Uses low error correction and UTF-8 so that non-ASCII text can be encoded.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        
        // A width or height of zero or less becomes 100 pixels.
        if(width<=0){
        	width=100;
        }
        if(height<=0){
        	height=100;
        }
        
		BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width,height,hints);
	    BufferedImage img = MatrixToImageWriter.toBufferedImage(bitMatrix);

	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    // The image is written to a byte array and never to disk before upload.
	    ImageIO.write(img, "jpg", out);
	    byte[] data = out.toByteArray();
	     ResultDO<UploadResult> rt = qfsManager.saveFile(data, fileName, isPicture, isCompress,  width,  height);
	     LogUtils.info(JSON.toJSONString(rt));
	     return rt.getDate();
	}
	
}
