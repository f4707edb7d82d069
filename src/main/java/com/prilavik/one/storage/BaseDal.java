/*
 * Shared base for the table accessors: each subclass names its table, and the base supplies
 * encryption of stored text and a way to empty that table.
 */
package com.prilavik.one.storage;

import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.utils.CryptoUtils;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseDal {

    BaseDal() {
    }

    /**
     * Treats the bytes as text in the platform charset and decrypts them. Null or empty input, or
     * a failed decrypt, gives null.
     */
    String decodeData(byte[] encoded) {
        String json = null;

        try {
            if (encoded != null && encoded.length > 0) {
                json = CryptoUtils.decrypt(new String(encoded));
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }

        return json;
    }

    protected abstract String getTableName();

    public void clearTable() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.encryptionKey);
        try {
            db.delete(getTableName(), "1", null);
        } catch (Exception ex) {
            AppLogger.info(ex.getMessage());
        }
    }

    /**
     * Inverse of decodeData: null or empty text, or a failed encrypt, gives null instead of bytes.
     */
    byte[] encodeData(String json) {
        String encrypted = null;

        try {
            if (json != null && !json.isEmpty()) {
                encrypted = CryptoUtils.encrypt(json);
            }
        } catch (Exception e) {
            AppLogger.info(e.getMessage(), e);
        }

        return encrypted != null ? encrypted.getBytes() : null;
    }
}
