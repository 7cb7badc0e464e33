/*
 * Returns the external storage root ending in a separator, so relative paths can be appended
 * directly.
 */
package com.pelrenor.app.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 外部存储根目录，以分隔符结尾；保存的相对路径直接拼在后面
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
