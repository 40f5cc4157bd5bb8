package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * 下载任务列表：点击未完成的任务继续下载，点击已完成的任务安装
 */
public class DownLing extends Activity {
	Context context;
	int taskCount;
	int currentIndex = -1;
	float[] cornersAll = { 12, 12, 12, 12, 12, 12, 12, 12 };
	float[] cornersTop = { 12, 12, 12, 12, 0, 0, 0, 0 };
	float[] cornersBottom = { 0, 0, 0, 0, 12, 12, 12, 12 };
	BitmapDrawable idleIcon, runningIcon, doneIcon;
	String[] ids, fileNames, statuses;
	RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private TextView statusView;
	private DownloadListAdapter adapter;
	private final Handler handler = new Handler();

	/** 下载中每秒刷新当前任务的状态，下载结束后刷新列表 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			if (Downloader.running) {
				if (statusView != null) statusView.setText(Downloader.status);
				handler.postDelayed(this, 1000);
			} else {
				load();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		idleIcon = icon("idle");
		runningIcon = icon("running");
		doneIcon = icon("done");
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ListView listView = new ListView(this);
		listView.setPadding(10, 10, 10, 10);
		adapter = new DownloadListAdapter(this);
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(refresh);
		load();
		handler.postDelayed(refresh, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	private BitmapDrawable icon(String name) {
		try {
			return new BitmapDrawable(getResources(), getAssets().open("dradalio/" + name + ".png"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private DownloadDb openDb() {
		return new DownloadDb(new File(AdUtils.getSdCardPath() + "/JuZiAD/JuZiDown.db"));
	}

	/** 从数据库读出任务 */
	private void load() {
		taskCount = 0;
		if (!"null".equals(AdUtils.getSdCardPath())) {
			DownloadDb db = openDb();
			Cursor cursor = db.getRecords();
			ids = new String[cursor.getCount()];
			fileNames = new String[ids.length];
			statuses = new String[ids.length];
			while (cursor.moveToNext()) {
				ids[taskCount] = cursor.getString(0);
				fileNames[taskCount] = cursor.getString(1);
				statuses[taskCount++] = cursor.getString(2);
			}
			cursor.close();
			db.close();
		}
		statusView = null;
		adapter.notifyDataSetChanged();
	}

	void setStatusView(TextView view) {
		statusView = view;
	}

	void setupRow(RelativeLayout row, final int index) {
		row.setMinimumHeight(90);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Downloader.running) {
					return;
				}
				DownloadDb db = openDb();
				String url = db.getUrl(ids[index]);
				long length = db.getAdLength(ids[index]);
				String appid = db.getAppid(ids[index]);
				db.close();
				new Downloader().start(DownLing.this, url, fileNames[index], length, appid, false);
				handler.removeCallbacks(refresh);
				handler.postDelayed(refresh, 1000);
			}
		});
	}
}
