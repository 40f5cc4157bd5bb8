/*
 * Stand-in for MIDP 2.0 javax.microedition.rms.RecordStore: numbered records (ids from 1) kept in a
 * file of the app's private files, written through on every change, so a store needs no close to
 * persist. Any name is accepted, the blank "" too. Only the members the code calls.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.midlet.Platform;

public class RecordStore {
	private static final Map<File, RecordStore> open = new HashMap<File, RecordStore>();
	private final File file;
	private final List<byte[]> records = new ArrayList<byte[]>();
	private int openCount;

	private RecordStore(File file) {
		this.file = file;
	}

	/** An open store of that name is returned again; a missing one is made only if asked. */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		File dir = Platform.get().getFilesDir();
		if (dir == null) {
			throw new RecordStoreException("no app");
		}
		File file;
		try {
			file = new File(dir, "rms_" + URLEncoder.encode(name, "UTF-8"));
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		synchronized (open) {
			RecordStore rs = open.get(file);
			if (rs == null) {
				rs = new RecordStore(file);
				if (file.exists()) {
					rs.read();
				} else if (createIfNecessary) {
					rs.write();
				} else {
					throw new RecordStoreNotFoundException(name);
				}
				open.put(file, rs);
			}
			rs.openCount++;
			return rs;
		}
	}

	public void closeRecordStore() {
		synchronized (open) {
			if (--openCount <= 0) {
				open.remove(file);
			}
		}
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/** Returns the new record's id. */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		write();
		return records.size();
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		check(recordId);
		records.set(recordId - 1, Arrays.copyOfRange(newData, offset, offset + numBytes));
		write();
	}

	/** A copy of the record's bytes; null when it holds none. */
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		check(recordId);
		byte[] r = records.get(recordId - 1);
		return r.length == 0 ? null : r.clone();
	}

	private void check(int recordId) throws InvalidRecordIDException {
		if (recordId < 1 || recordId > records.size()) {
			throw new InvalidRecordIDException(String.valueOf(recordId));
		}
	}

	/** File: the record count, then each record's length and bytes. */
	private void read() throws RecordStoreException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int n = in.readInt(); n > 0; n--) {
				byte[] r = new byte[in.readInt()];
				in.readFully(r);
				records.add(r);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void write() throws RecordStoreException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(records.size());
			for (byte[] r : records) {
				out.writeInt(r.length);
				out.write(r);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
