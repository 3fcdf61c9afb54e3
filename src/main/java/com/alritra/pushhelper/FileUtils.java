/*
 * Makes sure a folder named after the given package exists under external storage and returns that
 * folder's absolute path.
 */
package com.alritra.pushhelper;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * Makes, when absent, the helper's root folder <external storage>/<packageName> and gives its
	 * path.
	 */
	public static String createRootPath(String packageName) {
		File root = new File(Environment.getExternalStorageDirectory(), packageName);
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getAbsolutePath();
	}
}
