/*
 * Stores and reads encrypted text in the ApplicationData table keyed by Id, using BaseDal to
 * encrypt and decrypt.
 */
package com.prilavik.one.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.prilavik.one.logging.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplicationDataDal extends BaseDal{

    /**
     * Encrypts data and writes it under id, replacing any row with the same id. Failures are only
     * logged, so the caller cannot tell that the write did not happen.
     */
    public void saveData(String id, String data) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.encryptionKey);

        try {
            byte[] encoded = encodeData(data);

            ContentValues values = new ContentValues();
            values.put("Id", id);
            values.put("Data", encoded);

            db.insertWithOnConflict("ApplicationData", "Id", values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            try {
                AppLogger.info(ex.getMessage());
            } catch (Exception exe) {
                AppLogger.info(exe.getMessage());
            }

        }
    }

    /**
     * Returns the decrypted data for id, or null when no row exists or decryption fails. Errors
     * from the query itself are not caught here, and the cursor is closed in every case.
     */
    public String loadData(String id) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase(DatabaseHelper.encryptionKey);

        String json = null;
        String[] projection = {"Data"};
        String selection = "Id = ?";
        String[] selectionArgs = {id};
        Cursor cursor = null;

        try {
            cursor = db.query("ApplicationData", projection, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                byte[] encoded = cursor.getBlob(cursor.getColumnIndexOrThrow("Data"));

                json = decodeData(encoded);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return json;
    }

    @Override
    protected String getTableName() {
        return "ApplicationData";
    }
}
