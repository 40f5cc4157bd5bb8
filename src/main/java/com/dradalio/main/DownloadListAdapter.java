/*
 * Builds the rows of the download task list from parallel arrays held by DownLing, one row per
 * task up to ling.taskCount. Each getView call creates a fresh row and ignores the recycled view.
 * A row has an alternating background, an icon, a task number, the file name and the status text.
 * The row whose file name matches the APK Downloader is handling is marked as current, and its
 * status view is handed to DownLing so it can be updated in place.
 */
package com.dradalio.main;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下载任务ListView的Adapter
 * 
 */
final class DownloadListAdapter extends BaseAdapter {
	/**
	 * Supplies the context, arrays, icons, corner shapes and layout params. The adapter keeps no
	 * state of its own.
	 */
	private DownLing ling;

	DownloadListAdapter(DownLing ling) {
		this.ling = ling;
	}

	/**
	 * Rows are read by index from ling's arrays, so getItem and getItemId return fixed
	 * placeholders.
	 */
	final public Object getItem(int position) {
		return null;
	}

	final public long getItemId(int position) {
		return 0;
	}

	final public View getView(final int index, View pView, ViewGroup parent) {
		RelativeLayout r_l = new RelativeLayout(ling.context);
		// A single task gets all corners rounded. Otherwise even rows use rowBackground and odd
		// rows a fixed colour; the first row rounds its top and the last row its bottom. With
		// three tasks: row 0 is top-rounded, row 1 plain odd colour, row 2 bottom-rounded.
		if (ling.taskCount == 1) {
			r_l.setBackgroundDrawable(AdDatabase.createRoundedDrawable(Colors.rowBackground,
					0, Colors.borderColor, ling.cornersAll));
		}else {
			// (index+2)%2 equals index%2, so this selects even rows.
			if ((index+2)%2==0) {
				if (index==0) {
					r_l.setBackgroundDrawable(AdDatabase.createRoundedDrawable(Colors.rowBackground,
							0, Colors.borderColor, ling.cornersTop));
				}else if(index==ling.taskCount-1){
					r_l.setBackgroundDrawable(AdDatabase.createRoundedDrawable(Colors.rowBackground,
							0, Colors.borderColor, ling.cornersBottom));
				}else {
					r_l.setBackgroundColor(Colors.rowBackground);
				}
			}else {
				if(index==ling.taskCount-1){
					r_l.setBackgroundDrawable(AdDatabase.createRoundedDrawable(-3942938,
							0, Colors.borderColor, ling.cornersBottom));
				}else {
					r_l.setBackgroundColor(-3942938);
				}
			}
		}
		ling.setupRow(r_l, index);
		LinearLayout l_n_2 = new LinearLayout(ling.context);
		l_n_2.setOrientation(LinearLayout.HORIZONTAL);
		l_n_2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView iV = new ImageView(ling.context);
		// The idle icon is the default. It is replaced below only when the file name is non-null.
		iV.setImageBitmap(ling.idleIcon.getBitmap());
		iV.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		iV.setPadding(10, 10, 10, 10);
		l_n_2.addView(iV);
		LinearLayout l_n = new LinearLayout(ling.context);
		l_n.setOrientation(LinearLayout.VERTICAL);
		TextView t_v = new TextView(ling.context);
		t_v.setTextSize(12);
		t_v.setTextColor(Colors.secondaryText);
		// The task label is 1-based, so index 0 shows 任务1.
		t_v.setText("任务" + (index + 1));
		t_v.setPadding(0, 5, 0, 0);
		l_n.addView(t_v);
		TextView titleView = new TextView(ling.context);
		titleView.setTextSize(15);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(0, 0, 10, 0);
		// fileNames and statuses must hold at least taskCount entries, or indexing here throws.
		titleView.setText(ling.fileNames[index]);
		titleView.setLines(2);
		l_n.addView(titleView);
		TextView t = new TextView(ling.context);
		t.setTextSize(13);
		t.setTextColor(Colors.secondaryText);
		t.setText(ling.statuses[index]);
		t.setPadding(0, 0, 0, 5);
		l_n.addView(t);
		if (ling.fileNames[index] != null) {
			// Finds the current download by comparing with Downloader.appName plus ".apk", the
			// reverse of how start() derives appName from the file name.
			if (ling.fileNames[index].equals(Downloader.appName + ".apk")) {
				ling.currentIndex = index;
				ling.setStatusView(t);
				// A running download shows the running icon whatever its stored status. Otherwise
				// "已完成" selects the done icon and any other status the idle icon.
				if (Downloader.running) {
					iV.setImageBitmap(ling.runningIcon.getBitmap());
				}else if (ling.statuses[index]!=null) {
					if (ling.statuses[index].equals("已完成")) {
						iV.setImageBitmap(ling.doneIcon.getBitmap());
					} else {
						iV.setImageBitmap(ling.idleIcon.getBitmap());
					}
				}
				t.setTextColor(Colors.highlightText);
			}else {
				t.setTextColor(Colors.secondaryText);
				if (ling.statuses[index]!=null) {
					if (ling.statuses[index].equals("已完成")) {
						iV.setImageBitmap(ling.doneIcon.getBitmap());
					} else {
						iV.setImageBitmap(ling.idleIcon.getBitmap());
					}
				}
			}
		}
		l_n_2.addView(l_n);
		r_l.addView(l_n_2);
		// Empty right-hand container placed with rightLayoutParams. No child is added to it here.
		final RelativeLayout r_l_2 = new RelativeLayout(ling.context);
		r_l_2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		r_l_2.setLayoutParams(ling.rightLayoutParams);
		r_l.addView(r_l_2);
		return r_l;
	}

	final public int getCount() {
		return ling.taskCount;
	}
}
