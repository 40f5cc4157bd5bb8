package com.garsario.framework.core;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A Player of a clip, played by a MediaPlayer from a temporary file; at the end of the clip it is
 * prefetched (300) again.
 */
class AndroidPlayer implements Player {
	private final byte[] clip;
	private MediaPlayer player;
	private int state = 100;
	private int loopCount = 1;

	AndroidPlayer(byte[] clip) {
		this.clip = clip;
	}

	@Override
	public synchronized void realize() throws MediaException {
		if (state == 0) {
			throw new MediaException("closed");
		}
		if (state == 100) {
			state = 200;
		}
	}

	@Override
	public synchronized void prefetch() throws MediaException {
		realize();
		if (state != 200) {
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			File f = File.createTempFile("clip", null);
			try (FileOutputStream out = new FileOutputStream(f); FileInputStream in = new FileInputStream(f)) {
				out.write(clip);
				mp.setDataSource(in.getFD());
			} finally {
				f.delete();
			}
			mp.prepare();
		} catch (Exception e) {
			mp.release();
			throw new MediaException(e.toString());
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				synchronized (AndroidPlayer.this) {
					if (state == 400) {
						state = 300;
					}
				}
			}
		});
		player = mp;
		state = 300;
	}

	@Override
	public synchronized void setLoopCount(int count) {
		loopCount = count;
	}

	@Override
	public synchronized void start() throws MediaException {
		prefetch();
		if (state == 300) {
			player.setLooping(loopCount == -1);
			player.start();
			state = 400;
		}
	}

	@Override
	public synchronized void stop() throws MediaException {
		if (state == 400) {
			player.pause();
			state = 300;
		}
	}

	@Override
	public synchronized void close() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = 0;
	}

	@Override
	public synchronized int getState() {
		return state;
	}
}
