/*
 * Persists level progress in a record store named "Settings", opened and closed around each read
 * or write. A new store gets four records in a fixed order, so their record IDs 1 to 4 match the
 * ID constants. The set methods copy values from the MIDlet into a byte array and write it,
 * ignoring any failure; the get methods read the array back into the MIDlet and let failures reach
 * the caller.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Settings {
    // The game settings

    private VexedJ2MEMIDlet midlet;
    private static final int ID_USE_VIBRATION = 1; // Not saved atm!
    private static final int ID_USE_SOUND = 2; // Not saved atm!
    private static final int ID_PROGRESS_FINISHED = 3;
    private static final int ID_PROGRESS_ACTUAL = 4;
    private static final int TRUE = 0;
    private static final int FALSE = 1;
    private static final byte[] bytes = new byte[]{'T', 'F'};
    /**
     * Highest completed level of each pack
     */
    private final byte[] progressFinished;
    /**
     * Current pack and level
     */
    private final byte[] progressActual;
    /**
     * Static and reset to null on close, so each open call gets a fresh handle.
     */
    private static RecordStore rs = null;

    Settings(VexedJ2MEMIDlet midlet) {
        this.midlet = midlet;
        progressFinished = new byte[VexedJ2MEMIDlet.NUM_LEVEL_PACKS];
        progressActual = new byte[2];
    }

    private void openRecordStore() throws RecordStoreException {
        if (rs == null) {
            rs = RecordStore.openRecordStore("Settings", true);
        }
        // If this is the first time the record store is accessed, create all the records
        if (rs.getNumRecords() == 0) {
            // Store one byte, 'T', under IDs 1 and 2; creation order fixes the IDs, so reordering
            // these calls would shift every ID.
            rs.addRecord(bytes, 0, 1);
            rs.addRecord(bytes, 0, 1);
            for (int i = 0; i < progressFinished.length; i++) {
                progressFinished[i] = 0;
            }
            rs.addRecord(progressFinished, 0, progressFinished.length);
            progressActual[0] = 0;
            // A fresh store starts at pack 0, level 1.
            progressActual[1] = 1;
            rs.addRecord(progressActual, 0, progressActual.length);
        }
    }

    private void closeRecordStore() throws RecordStoreException {
        if (rs != null) {
            rs.closeRecordStore();
            rs = null;
        }
    }

    void setProgressActual() {
        try {
            openRecordStore();
            // The byte casts hold the nine packs and their 60 levels.
            progressActual[0] = (byte) midlet.getPack();
            progressActual[1] = (byte) midlet.getLevel();
            rs.setRecord(ID_PROGRESS_ACTUAL, progressActual, 0, 2);
            closeRecordStore();
        } catch (Exception e) {
            // Do nothing
        }
    }

    public void getProgressActual() throws RecordStoreException {
        openRecordStore();

        // getRecord returns the number of bytes copied; a shorter record leaves the MIDlet's pack
        // and level untouched.
        if (rs.getRecord(ID_PROGRESS_ACTUAL, progressActual, 0) == progressActual.length) {
            midlet.setPack(progressActual[0]);
            midlet.setLevel(progressActual[1]);
        }
        closeRecordStore();
    }

    void setProgressFinished() {
        try {
            openRecordStore();

            for (int i = 0; i < progressFinished.length; i++) {
                progressFinished[i] = (byte) midlet.levelPacks[i].levelsCompleted;
            }
            rs.setRecord(ID_PROGRESS_FINISHED, progressFinished, 0,
                    progressFinished.length);
            closeRecordStore();
        } catch (Exception e) {
            // do nothing
        }
    }

    public void getProgressFinished() throws RecordStoreException {
        openRecordStore();
        if (rs.getRecord(ID_PROGRESS_FINISHED, progressFinished, 0) == progressFinished.length) {
            for (int i = 0; i < progressFinished.length; i++) {
                midlet.levelPacks[i].levelsCompleted = (char) progressFinished[i];
            }
        }
        closeRecordStore();
    }
}
