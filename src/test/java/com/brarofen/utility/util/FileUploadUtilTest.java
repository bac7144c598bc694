/*
 * Checks FileUploadUtil from Example's wiring. An upload fetched back by its id must give a local
 * path whose bytes equal the input, an unknown id must fetch null, and a generated QR image must
 * decode to its text. JUnit creates a new instance for each test, so each test builds its own
 * context and closes it afterwards. Only the file utility is used, so Example's static URLs can
 * stay unset.
 */
package com.brarofen.utility.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.brarofen.utility.Example;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.qingfeng.common.fastdfs.UploadResult;

public class FileUploadUtilTest {
	private AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class);
	private FileUploadUtil files = context.getBean(FileUploadUtil.class);

	@After
	public void close() {
		context.close();
	}

	@Test
	public void uploadedFileIsFetched() throws Exception {
		// The text includes non-ASCII characters, so the byte comparison also shows that the
		// upload copies bytes without re-encoding them.
		byte[] data = "hello 你好".getBytes(StandardCharsets.UTF_8);
		UploadResult upload = files.uploadFile(new ByteArrayInputStream(data), "hello.txt", false, false, 0, 0);
		assertArrayEquals(data, Files.readAllBytes(Paths.get(files.fetchFile(upload.getId()))));
		assertNull(files.fetchFile("no-such-id"));
	}

	@Test
	public void qrCodeImageDecodesToContents() throws Exception {
		// Width and height of 0 give the 100 by 100 image asserted below.
		UploadResult code = files.createCodeImg("扫码 QR", "code.jpg", true, false, 0, 0);
		BufferedImage img = ImageIO.read(new File(files.fetchFile(code.getId())));
		assertEquals(100, img.getWidth());
		assertEquals(100, img.getHeight());
		// ZXing reads the image back: HybridBinarizer turns it into black and white, and
		// MultiFormatReader finds and decodes the code.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)));
		assertEquals("扫码 QR", new MultiFormatReader().decode(bitmap).getText());
	}
}
