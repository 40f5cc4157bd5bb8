/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.Player (an interface there; only the code's
 * calls are kept), playing its clip with android.media.MediaPlayer from a temporary file. States:
 * 100 unrealized, 200 realized, 300 prefetched, 400 started, 0 closed; at the end of the clip it is
 * prefetched again and a start plays it from the beginning.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Player {
	private final byte[] clip;
	private MediaPlayer player;
	private int state = 100;
	private int loopCount = 1;

	Player(byte[] clip) {
		this.clip = clip;
	}

	public synchronized void realize() throws MediaException {
		if (state == 0) {
			throw new MediaException("closed");
		}
		if (state == 100) {
			state = 200;
		}
	}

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
				synchronized (Player.this) {
					if (state == 400) {
						state = 300;
					}
				}
			}
		});
		player = mp;
		state = 300;
	}

	/** -1 loops for ever; otherwise the clip plays once. */
	public synchronized void setLoopCount(int count) {
		loopCount = count;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == 300) {
			player.setLooping(loopCount == -1);
			player.start();
			state = 400;
		}
	}

	public synchronized void stop() throws MediaException {
		if (state == 400) {
			player.pause();
			state = 300;
		}
	}

	public synchronized void close() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = 0;
	}

	public synchronized int getState() {
		return state;
	}
}
