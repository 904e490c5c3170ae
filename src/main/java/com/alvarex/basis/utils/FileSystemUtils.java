package com.alvarex.basis.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSystemUtils {

	private static final String TAG = "FileSystemUtils";

	/**
	 * Deletes a file, or a folder with everything in it. True when the given file or folder is
	 * gone.
	 */
	public static boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Writes the bytes to the file, replacing it. Null bytes write nothing; a failed write is only
	 * logged.
	 */
	public static void saveFile(File file, byte[] data) {
		if (data != null) {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				outputStream.write(data);
			} catch (IOException ex) {
				LogUtils.error(TAG, ex);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ex) {
						LogUtils.error(TAG, ex);
					}
				}
			}
		}
	}
}
