package com.norrolor.helper;

import android.os.Environment;

public class FileHelper {

	/** External storage root, without a trailing "/". */
	public static String getExternalSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
