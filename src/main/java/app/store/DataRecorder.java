/*
 * Lazily created single instance with an insertRecord entry point that takes a type, a time and
 * ContentValues.
 */
package app.store;

import android.content.ContentValues;

public class DataRecorder {
    private static DataRecorder sInstance;

    private DataRecorder() {
    }


    /**
     * synchronized so that two first calls cannot each create an instance.
     */
    public synchronized static DataRecorder getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new DataRecorder();
        return sInstance;
    }

    public void insertRecord(final int type, long time, ContentValues contentValues) {
    }

}
