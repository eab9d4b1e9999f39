/*
 * Keeps report files in an "infoc" folder under the app's cache directory and uploads them to one
 * URL through a shared single instance, so store and url are shared by every caller. init must run
 * first, since upload and clearCache read store and post reads url. upload only hands the callback
 * to a MessageQueue. Its listener tries every file in turn, deletes those answered with 200 and
 * keeps the others for a later pass, then always calls onDone once.
 */
package com.cm.base.infoc.base;

import android.content.Context;

import com.cm.base.infoc.callback.UploadCallback;
import com.cm.base.infoc.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CacheManager {
	private static final CacheManager instance = new CacheManager();
	File store;
	private String url;
	private final MessageQueue<UploadCallback> queue;

	private CacheManager() {
		MessageQueue.Config<UploadCallback> config = new MessageQueue.Config<>();
		config.listener = callback -> {
			for (File file : store.listFiles()) {
				if (post(file)) {
					file.delete();
				} else {
					Log.warn("上报失败: " + file.getName());
				}
			}
			callback.onDone();
		};
		queue = new MessageQueue<>(config);
	}

	public static CacheManager getInstance() {
		return instance;
	}

	public void init(Context context, String url) {
		File dir = new File(context.getCacheDir(), "infoc");
		// store becomes null when the folder neither exists nor can be created.
		store = dir.isDirectory() || dir.mkdirs() ? dir : null;
		this.url = url;
	}

	public void upload(UploadCallback callback) {
		queue.enqueue(callback);
	}

	public void clearCache() {
		for (File file : store.listFiles()) {
			file.delete();
		}
	}

	private boolean post(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] body = new byte[(int) file.length()];
			in.readFully(body);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// setDoOutput makes HttpURLConnection send a POST, with the file's bytes as the body.
			connection.setDoOutput(true);
			connection.getOutputStream().write(body);
			// Any other status, or any IOException while reading or sending, leaves the file
			// cached.
			return connection.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}
}
