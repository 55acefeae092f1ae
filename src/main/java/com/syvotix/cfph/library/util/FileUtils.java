package com.syvotix.cfph.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FileUtils {

	/** Longest side of an uploaded photo, in pixels. */
	private static final int MAX_IMAGE_SIDE = 1280;
	private static final int JPEG_QUALITY = 80;

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * The bytes to upload for a file: a photo is scaled down to at most 1280 px on its longest side
	 * and compressed as JPEG; anything else (an .amr voice clip, or a file that does not decode as
	 * an image) is read as it is. The size of the result is appended to sizes. Null when the file
	 * cannot be read.
	 */
	public static byte[] FileZipByte(File file, ArrayList<Long> sizes) {
		byte[] data = null;
		if (!file.getName().toLowerCase().endsWith(".amr")) {
			data = compressImage(file);
		}
		if (data == null) {
			data = readFile(file);
		}
		if (data != null && sizes != null) {
			sizes.add((long) data.length);
		}
		return data;
	}

	private static byte[] compressImage(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		// decode at the largest power-of-two reduction that still covers the target size
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_IMAGE_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longest = Math.max(w, h);
		if (longest > MAX_IMAGE_SIDE) {
			float scale = (float) MAX_IMAGE_SIDE / longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale),
					Math.round(h * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static byte[] readFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogUtil.e("FileUtils", "readFile " + file + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing left to do
				}
			}
		}
	}
}
