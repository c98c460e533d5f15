package com.nordenia.wlbfastcode.userconfig;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码图片
 */
public class EncodingHandler {

	/**
	 * Same encoding as com.synelia.PrinterEscCmd.createQRCode (UTF-8 hint, black modules on
	 * white), which cannot be used here because that class loads the printer's native library.
	 * Unlike it, an encoding failure is thrown to the caller.
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hts = new Hashtable<EncodeHintType, String>();
		hts.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix martix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
				widthAndHeight, widthAndHeight, hts);
		int[] pixels = new int[widthAndHeight * widthAndHeight];
		for (int y = 0; y < widthAndHeight; y++) {
			for (int x = 0; x < widthAndHeight; x++) {
				pixels[y * widthAndHeight + x] = martix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap mbp = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
		mbp.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
		return mbp;
	}
}
