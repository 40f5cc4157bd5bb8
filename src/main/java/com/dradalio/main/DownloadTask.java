package com.dradalio.main;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载到文件：先写入"文件.tmp"，断点续传，进度记在DownloadDb并通知，完成后安装
 */
final class DownloadTask implements Runnable {
	private final Downloader downloader;
	private final String filePath;
	private final String url;

	DownloadTask(Downloader downloader, String filePath, String url) {
		this.downloader = downloader;
		this.filePath = filePath;
		this.url = url;
	}

	public void run() {
		File part = new File(filePath + ".tmp");
		downloader.position = part.length();
		try {
			Downloader.connection = (HttpURLConnection) new URL(url).openConnection();
			if (downloader.position > 0) {
				Downloader.connection.setRequestProperty("Range", "bytes=" + downloader.position + "-");
			}
			InputStream in = Downloader.connection.getInputStream();
			if (Downloader.connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloader.position = 0;// 服务器不支持续传，从头下载
			}
			try (OutputStream out = new FileOutputStream(part, downloader.position > 0)) {
				byte[] buffer = new byte[downloader.bufferSize];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					downloader.position += n;
					int percent = (int) (downloader.position * 100 / Math.max(downloader.totalLength, 1));
					if (percent >= downloader.progressIndex + 10) {
						downloader.progressIndex = percent;
						record(progress());
						downloader.showNotification("正在下载", downloader.fileName, progress());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (downloader.position < downloader.totalLength || !part.renameTo(new File(filePath))) {
			record(progress());
			downloader.showNotification("下载暂停", downloader.fileName, progress() + " 暂停中");
			Downloader.running = false;
			return;
		}
		record("已完成");
		downloader.showNotification("下载完成", downloader.fileName, "已完成");
		// 安装，同Downloader.installApk
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		Downloader.context.startActivity(i);
		if (downloader.isUpdate) {
			Downloader.backupReceiver = new PackageAddedReceiver(Downloader.appName);
			Downloader.registerReceiver(Downloader.backupReceiver);
		} else {
			Downloader.receiver = new PackageAddedReceiver(Downloader.appName);
			Downloader.registerReceiver(Downloader.receiver);
		}
		Downloader.running = false;
	}

	private String progress() {
		return downloader.position / 1024 + "kb/" + downloader.totalLength / 1024 + "kb";
	}

	/** 在数据库里记下下载状态 */
	private void record(String status) {
		Downloader.status = status;
		if ("null".equals(AdUtils.getSdCardPath())) {
			return;
		}
		DownloadDb db = new DownloadDb(new File(AdUtils.getSdCardPath() + "/JuZiAD/JuZiDown.db"));
		String appid = db.getAppid(Downloader.appName);
		db.deleteRecord(Downloader.appName);
		db.saveRecord(Downloader.appName, downloader.totalLength, downloader.fileName, url, status, appid);
		db.close();
	}
}
