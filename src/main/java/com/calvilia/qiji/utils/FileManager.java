/*
 * A single instance appends log text to hourly files under the app's files directory, but only
 * while a SharedPreferences flag is on. saveLogOn and saveLogOff flip that flag. deleteUselessLog
 * removes files older than the keep time. getFiles lists the files by name, highest first, and
 * readFromFile returns the text of one file.
 */
package com.calvilia.qiji.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvilia.qiji.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 推送日志：保存在应用files目录下的日志文件夹中，每小时一个文件，文件名为该小时开始的毫秒数
 */
public class FileManager {

	private static final String LOG_FOLDER = "/log";
	private static final String SAVE_LOG = "save_log";
	// 日志保留3天
	private static final long LOG_KEEP_TIME = 3 * 24 * 3600 * 1000L;
	private static final long HOUR = 3600 * 1000L;

	private static final FileManager instance = new FileManager();

	private FileManager() {
	}

	public static FileManager getInstance() {
		return instance;
	}

	public String getLogFolder() {
		return LOG_FOLDER;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(Settings.APP_DATA, Context.MODE_PRIVATE);
	}

	public void saveLogOn(Context context) {
		preferences(context).edit().putBoolean(SAVE_LOG, true).commit();
	}

	public void saveLogOff(Context context) {
		preferences(context).edit().putBoolean(SAVE_LOG, false).commit();
	}

	/**
	 * 日志开启时把内容追加到当前小时的日志文件
	 */
	public synchronized void saveLog(Context context, String log) {
		// The flag is read on every call, so turning logging off takes effect at once. Because the
		// method is synchronized on the single instance, appends from two threads do not mix
		// within one file.
		if (!preferences(context).getBoolean(SAVE_LOG, false)) {
			return;
		}
		File folder = new File(context.getFilesDir().getAbsolutePath() + LOG_FOLDER);
		folder.mkdirs();
		long now = System.currentTimeMillis();
		// Rounds down to the start of the hour, so every entry in that hour lands in the same
		// file. For example, now = 7,250,000 gives 7,250,000 − 50,000 = 7,200,000.
		File file = new File(folder, String.valueOf(now - now % HOUR));
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(log.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除保留期以前的日志
	 */
	public void deleteUselessLog(Context context) {
		File[] files = getFiles(context.getFilesDir().getAbsolutePath() + LOG_FOLDER);
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			// A file's age is judged by its last write, not by the hour in its name.
			if (now - file.lastModified() > LOG_KEEP_TIME) {
				file.delete();
			}
		}
	}

	/**
	 * 文件夹中的文件，新的在前；文件夹不存在时返回null
	 */
	public File[] getFiles(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Compares the names as strings in reverse, which puts higher millisecond
					// names first as long as the names have the same number of digits.
					return rhs.getName().compareTo(lhs.getName());
				}
			});
		}
		return files;
	}

	public String readFromFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable file gives an empty string rather than null.
			return "";
		}
	}
}
