/* Stand-in for MIDP 2.0 javax.microedition.rms.RecordStoreException: a record store failed. */
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
