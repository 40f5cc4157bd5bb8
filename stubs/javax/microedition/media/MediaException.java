/* Stand-in for MMAPI (JSR-135) javax.microedition.media.MediaException: a player failed. */
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException(String message) {
		super(message);
	}
}
