/* Stand-in for MIDP 2.0 javax.microedition.rms.InvalidRecordIDException: no record of that id. */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(String message) {
		super(message);
	}
}
