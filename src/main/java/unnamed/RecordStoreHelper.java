/*
 * Wraps the MIDP record store in short open-act-close helpers and builds the game's save store
 * with its default records. Every helper catches and prints its exceptions, so a failure shows
 * only as 0, null or no change. initialize checks countRecords first. It then deletes the store,
 * recreates it empty and adds the records in a fixed order.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    /**
     * Opens with create set to true, so counting a store that does not exist creates it empty and
     * returns 0.
     */
    private static int countRecords(String storeName) {
        int count = 0;

        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            count = store.getNumRecords();
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return count;
    }

    /**
     * setRecord replaces an existing record, so recordId must already exist; otherwise the
     * exception is printed and nothing is written.
     */
    public static void writeRecord(String storeName, int recordId, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens without creating the store, so a missing store or record ends in the catch and returns
     * null. Copying the first byte makes an empty record fail the same way; otherwise the whole
     * record is returned.
     */
    public static byte[] readRecord(String storeName, int recordId, int offset, int length) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            byte[] record;
            byte[] firstByte = new byte[1];
            System.arraycopy(record = store.getRecord(recordId), 0, firstByte, 0, firstByte.length);
            store.closeRecordStore();
            return record;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes only when the name is listed, so an absent store is left alone.
     */
    private static void deleteStore(String storeName) {
        try {
            String[] names = RecordStore.listRecordStores();

            for (int i = 0; i < names.length; ++i) {
                if (names[i].equals(storeName)) {
                    RecordStore.deleteRecordStore(storeName);
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Recreates the save store with its default records unless it already has records and no reset is forced.
    public final void initialize(boolean force) {
        if (!force && countRecords("mapInforJunHun6") != 0) {
            return;
        }

        try {
            GraphicsUtil.log("init rms!");
            GraphicsUtil.prepareStorage();
            byte[] missionRecord = new byte[81];
            // Record order fixes the ids, because a freshly created store numbers added records
            // from 1. Here they run from missionRecord as id 1 to levelCountRecord as id 10.
            byte[] battleRecord = new byte[]{0, -1, -1, -1, -1, -1, -1, -1, -1};
            byte[] itemRecord = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0};
            byte[] stateRecord = new byte[26];
            byte[] statsRecord = new byte[33];
            byte[] settingsRecord = new byte[]{0, 0, 0};
            byte[] towerRecord = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] techRecord = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] levelCountRecord = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            String storeName = "mapInforJunHun6";
            try {
                String[] names = RecordStore.listRecordStores();
                // listRecordStores returns null when no store exists, hence the null check.
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].equals(storeName)) {
                        deleteStore(storeName);
                    }
                }
                // Creating and closing an empty store here means the adds below start numbering
                // from 1.
                RecordStore.openRecordStore(storeName, true).closeRecordStore();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            RecordStore store = RecordStore.openRecordStore("mapInforJunHun6", true);
            store.addRecord(missionRecord, 0, missionRecord.length);
            byte[] markerRecord = "|$|".getBytes();
            // The marker record lands as id 2, which makes battleRecord 3, itemRecord 4,
            // stateRecord 5, statsRecord 6, settingsRecord 7, towerRecord 8 and techRecord 9.
            store.addRecord(markerRecord, 0, markerRecord.length);
            store.addRecord(battleRecord, 0, battleRecord.length);
            store.addRecord(itemRecord, 0, itemRecord.length);
            store.addRecord(stateRecord, 0, stateRecord.length);
            store.addRecord(statsRecord, 0, statsRecord.length);
            store.addRecord(settingsRecord, 0, settingsRecord.length);
            store.addRecord(towerRecord, 0, towerRecord.length);
            store.addRecord(techRecord, 0, techRecord.length);
            store.addRecord(levelCountRecord, 0, levelCountRecord.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
