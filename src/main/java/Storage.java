/*
 * Keeps each byte array in a record store of its own name as its only record, with id 1. Every
 * call opens the store and closes it again in a finally block. load and save simply call read and
 * write.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store a name, holding one record.
 */
public class Storage {

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet has no stores, so the loop guards against
        // it.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] read(String name) throws RecordStoreException {
        // Opening with false throws when the store is missing, so callers test exists first.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    public static byte[] load(String name) throws RecordStoreException {
        return read(name);
    }

    public static void write(byte[] data, String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            // The first write adds the record, which gets id 1 in a new store; later writes
            // replace record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public static void save(byte[] data, String name) throws RecordStoreException {
        write(data, name);
    }
}
