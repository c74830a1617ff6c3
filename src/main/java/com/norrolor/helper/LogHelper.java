package com.norrolor.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Copies the app's log into FileHelper.getExternalSdCardPath()/hnn/log.txt with "logcat -f" while
 * started. Where logcat cannot run, nothing is captured.
 */
public class LogHelper {

	private static LogHelper instance;
	private Process process;

	private LogHelper() {
	}

	public static LogHelper getInstance(Context context) {
		if (instance == null)
			instance = new LogHelper();
		return instance;
	}

	public void start() {
		if (process != null)
			return;
		File dir = new File(FileHelper.getExternalSdCardPath() + "/hnn");
		dir.mkdirs();
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-f", new File(dir, "log.txt").getPath() });
		} catch (IOException e) {
			Lg.i("LogHelper", "logcat not available: " + e.getMessage());
		}
	}

	public void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
