package com.obrilia.utils;

import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * File utilities
 */

public final class FileUtils {

	/**
	 * Returns a random file name
	 *
	 * @param ext file extenstion
	 * @return UUID.xxx
	 */
	public static String randomFileName(String ext) {
		return UUID.randomUUID().toString().concat(".").concat(ext);
	}


	/**
	 * Returns a human readable file size string
	 *
	 * @param size byte size
	 * @return formatted string e.g. 1024 = 1KB
	 */
	public static String formatFileSize(long size) {
		// Dividers run largest first, so the first one not above size picks the unit: 1,536 gives
		// 1.5KB.
		long[] dividers = new long[] { 1024L * 1024 * 1024 * 1024, 1024 * 1024 * 1024, 1024 * 1024, 1024, 1 };
		String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
		// A zero or negative size gives an empty string.
		if (size < 1) return "";
		String result = null;
		for (int i = 0; i < dividers.length; i++) {
			long divider = dividers[i];
			if (size >= divider) {
				result = formatSizeWithUnit(size, divider, units[i]);
				break;
			}
		}
		return result;
	}


	private static String formatSizeWithUnit(long size, long div, String unit) {
		// Keeps at most one decimal and groups thousands. Bytes are printed unscaled.
		return new DecimalFormat("#,##0.#").format(div > 1 ? (double) size / (double) div : size) + unit;
	}


	/**Returns free disk space in MB
	 *
	 * @param file the file to check free space on
	 * @return megabytes
	 */
	public static float getAvailableMegabytes(File file) {
		StatFs stat = new StatFs(file.getPath());
		// Casting to long before multiplying keeps large volumes from overflowing int.
		return ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / (1024.0f * 1024.0f);
	}


	@SuppressWarnings("resource")
	public static void copyFile(File in, File out) throws IOException  {
		FileInputStream fis  = new FileInputStream(in);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int i = 0;
			// Copies in 1 KB chunks until read returns -1. An existing out file is overwritten.
			while ((i = fis.read(buf)) > 0) {
				fos.write(buf, 0, i);
			}
		} finally {
			fis.close();
			if (fos != null) {
				fos.close();
			}
		}
	}



	public static String randomUuid(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
}
