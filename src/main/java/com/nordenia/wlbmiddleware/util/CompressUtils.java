/*
 * Packs strings, bitmaps and streams into Base64 text of zlib-deflated bytes, and unpacks deflated
 * input back into a stream or a UTF-8 string. compressString, compressImage and compressStream all
 * pass their bytes through compressData, then Base64-encode the result with DEFAULT flags, which
 * break the output into newline-wrapped lines.
 */
package com.nordenia.wlbmiddleware.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

public class CompressUtils {
	
	public static InputStream decompress(InputStream is)
			 {
				// Inflation is lazy: nothing is read from is until the returned stream is read.
				return new InflaterInputStream(is);

	}
	
	public static ByteArrayOutputStream compressData(byte[] data)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(baos,
				new Deflater());
		dos.write(data);
		// Closing finishes the deflater and writes the stream trailer; returning before this would
		// leave baos incomplete.
		dos.close();
		return baos;
	}

	public static String decompressToString(InputStream is) throws IOException {

		return IOUtils.toString(decompress(is), "UTF-8");
	}

	public static String compressString(String str)
			throws UnsupportedEncodingException, IOException {
		byte[] b = str.getBytes("UTF-8");
		return Base64.encodeToString(compressData(b).toByteArray(),
				Base64.DEFAULT);
	}

	public static String compressImage(Bitmap bitmap) throws IOException {
		byte[] data = ImageTools.bitmapToBytes(bitmap);
		return Base64.encodeToString(compressData(data).toByteArray(),
				Base64.DEFAULT);
	}

	public static String compressStream(InputStream source) throws IOException {
		return Base64.encodeToString(
				compressData(IOUtils.toByteArray(source)).toByteArray(),
				Base64.DEFAULT);
	}
}
