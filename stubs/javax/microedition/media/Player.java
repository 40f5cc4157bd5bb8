/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.Player; com.garsario.framework.core.AndroidPlayer
 * plays the clip with Android's MediaPlayer. States: 100 unrealized, 200 realized, 300 prefetched,
 * 400 started, 0 closed; at the end of the clip it is prefetched again and a start plays it from the
 * beginning. Only the members the code calls.
 */
package javax.microedition.media;

public interface Player {
	void realize() throws MediaException;

	void prefetch() throws MediaException;

	/** -1 loops for ever. */
	void setLoopCount(int count);

	void start() throws MediaException;

	void stop() throws MediaException;

	void close();

	int getState();
}
