/*
 * Saves and restores a subclass's state in a MIDP record store, with one record id per slot.
 * saveRecord gets bytes from the subclass's serialize and hands them to writeRecord. writeRecord
 * pads the store with one-byte records until the id exists, then overwrites it. loadRecord reads
 * through readRecord and passes a DataInputStream to deserialize, treating records of one byte or
 * less as empty. clearRecord overwrites a slot with a single zero byte so later loads report it
 * empty, and resets that slot's entry in flags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public abstract class RecordStoreSerializer
{

    /**
     * Returns true only when the record was set; any exception is printed and turns the result to
     * false.
     */
    private static boolean writeRecord(String rmsName, int pos, byte buf[])
    {
        boolean issuc;
        issuc = true;
        try
        {
            RecordStore rs;
            if((rs = RecordStore.openRecordStore(rmsName, true)) != null)
            {
                try
                {
                    // pad the store with one-byte records so that pos exists
                    if(rs.getNumRecords() < pos)
                    {
                        // Example: with one record and pos 3, f is 2, so records 2 and 3 are added
                        // before setRecord(3).
                        int f = pos - rs.getNumRecords();
                        for(int i = 0; i < f; i++)
                        {
                            byte buf2[] = new byte[1];
                            rs.addRecord(buf2, 0, buf2.length);
                        }

                    }
                    rs.setRecord(pos, buf, 0, buf.length);
                }
                finally
                {
                    // Closing in finally releases the store even when setRecord throws; the
                    // exception then reaches the outer catch.
                    rs.closeRecordStore();
                }
            } else
            {
                issuc = false;
            }
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
            issuc = false;
        }
        return issuc;
    }

    /**
     * Opens with create set to true, so a missing store is created empty; returns null when pos
     * exceeds the record count or reading fails.
     */
    private static byte[] readRecord(String rmsName, int pos)
    {
        byte buf[];
        buf = null;
        try
        {
            RecordStore rs;
            if((rs = RecordStore.openRecordStore(rmsName, true)) != null)
            {
                try
                {
                    if(rs.getNumRecords() >= pos)
                    {
                        buf = rs.getRecord(pos);
                    }
                }
                finally
                {
                    rs.closeRecordStore();
                }
            }
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
            buf = null;
        }
        return buf;
    }

    public RecordStoreSerializer()
    {
        flags = new boolean[3];
    }

    /**
     * Opens without creating, so a missing store makes the exception be swallowed; the flag below
     * is still reset.
     */
    public final void clearRecord(String rmsName, int pos, boolean forceClear)
    {
        try
        {
            byte buf[] = new byte[1];
            buf[0] = 0;
            RecordStore rs;
            if((rs = RecordStore.openRecordStore(rmsName, false)) != null)
            {
                rs.setRecord(pos, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        }
        catch(Exception _ex) { }
        // flags has three entries indexed by pos - 1, so pos must be 1 to 3 or this throws outside
        // the try.
        flags[pos - 1] = false;
    }

    public final boolean saveRecord(String rmsName, int pos, boolean forceSaving)
    {
        boolean issuc;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte buf[] = null;
            // The returned array, not the contents of baos, is what gets written.
            buf = serialize(rmsName, pos, baos, dos);
            issuc = writeRecord(rmsName, pos, buf);
            baos.close();
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
            issuc = false;
        }
        return issuc;
    }

    public abstract byte[] serialize(String s, int i, ByteArrayOutputStream bytearrayoutputstream, DataOutputStream dataoutputstream)
        throws IOException;

    /**
     * Returns true when the record holds more than one byte and deserialize returns without
     * throwing; its boolean result is not used.
     */
    public final boolean loadRecord(String rmsName, int pos, boolean forceLoad)
    {
        boolean issuc;
        try
        {
            byte buf[];
            if((buf = readRecord(rmsName, pos)) != null)
            {
                // a one-byte record is an empty placeholder
                if(buf.length <= 1)
                {
                    issuc = false;
                } else
                {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
                    deserialize(rmsName, pos, dis);
                    dis.close();
                    issuc = true;
                }
            } else
            {
                issuc = false;
            }
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
            issuc = false;
        }
        return issuc;
    }

    public abstract boolean deserialize(String s, int i, DataInputStream datainputstream)
        throws IOException;

    /**
     * One entry per record slot, indexed by record id minus one.
     */
    private boolean flags[];
}
