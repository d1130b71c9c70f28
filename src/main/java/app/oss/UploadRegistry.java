/*
 * Tracks VideoDownloader tasks in one static map keyed by URL, so callers can start, cancel or
 * forget a download by its URL.
 */
package app.oss;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UploadRegistry {

	public static final Map<String, VideoDownloader> tasks = new HashMap<String, VideoDownloader>();

	/**
	 * 取消下载1️⃣
	 */
	public static void cancel(String imageUrl) {
		VideoDownloader task = tasks.get(imageUrl);
		if (task == null) {
			return;
		}
		task.cancelDownload();
		tasks.remove(imageUrl);
	}

	/**
	 * 启动下载2️⃣
	 */
	public static void start(String imageUrl, DownloadEventListener listener) {
		// Starting the same URL again replaces the map entry, and the earlier task is not
		// cancelled here.
		VideoDownloader task = new VideoDownloader(imageUrl, listener);
		OssClientManager.getInstance().prepareDownload(task, "video");
		tasks.put(imageUrl, task);
	}

	/**
	 * 移除下载3️⃣
	 */
	public static void remove(String imageUrl) {
		// Drops the entry without cancelling its task and ignores empty URLs.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		if (tasks == null || tasks.size() == 0) {
			return;
		}
		tasks.remove(imageUrl);
	}

	/**
	 * 获取任务列表
	 */
	public static Map<String, VideoDownloader> getTasks() {
		return tasks;
	}
}
