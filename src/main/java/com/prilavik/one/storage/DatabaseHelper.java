/*
 * Opens the app's SQLCipher database through one shared instance and owns the key that unlocks it.
 * The key is read from secure preferences, or on first use created from a new secret key and saved
 * there. It is then kept in the static encryptionKey, which every DAL passes when opening the
 * database. The schema has no migrations: any version change drops every table and recreates it
 * empty.
 */
package com.prilavik.one.storage;

import android.util.Base64;

import com.prilavik.one.PrilavikOne;
import com.prilavik.one.auth.token.Token;
import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.metrics.Metrics;
import com.prilavik.one.utils.CryptoUtils;
import com.prilavik.one.utils.SecurePreferences;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Filled in during class initialization, when the static instance is constructed. The same
     * array is also handed to Metrics.
     */
    public static char[] encryptionKey;

    private static final DatabaseHelper instance = new DatabaseHelper();

    public static DatabaseHelper getInstance() {
        return instance;
    }

    private DatabaseHelper() {
        super(PrilavikOne.requireInstance(), "PrilavikOne_v6.db", null, 6);

        synchronized (Token.class) {
            String mSecretKey = SecurePreferences.INSTANCE.getString("SECUREPREFERENCES_SECRETKEY", null);

            if (mSecretKey == null) {
                mSecretKey = Base64.encodeToString(CryptoUtils.INSTANCE.getSecretKey().getEncoded(), Base64.DEFAULT);
                SecurePreferences.INSTANCE.edit().putString("SECUREPREFERENCES_SECRETKEY", mSecretKey).apply();
            }

            encryptionKey = mSecretKey.toCharArray();
            Metrics.Secret = encryptionKey;
        }
    }

    /**
     * Wipes every table and recreates the schema on demand by calling onUpgrade directly. The
     * version numbers passed are not checked.
     */
    public void forceUpgrade() {
        final SQLiteDatabase database = getWritableDatabase(encryptionKey);
        onUpgrade(database, 6, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Delete obsolete database files
            PrilavikOne.requireInstance().deleteDatabase("so_crd_20163.db");

            PrilavikOne.requireInstance().deleteDatabase("so_log_20163.db");

            PrilavikOne.requireInstance().deleteDatabase("PrilavikOne.db");
        } catch (Exception e) {
            // Failures here are only logged, so table creation below still runs.
            AppLogger.debugWithException("Could not delete old database.", e);
        }

        db.execSQL("CREATE TABLE Card (Id TEXT PRIMARY KEY NOT NULL,JsonData BLOB NOT NULL)");
        db.execSQL("CREATE TABLE Action (Id TEXT PRIMARY KEY NOT NULL,Url TEXT NOT NULL,Action BLOB NOT NULL)");
        db.execSQL("CREATE TABLE ApplicationData (Id TEXT PRIMARY KEY NOT NULL,Data BLOB NOT NULL)");
        db.execSQL("CREATE TABLE Image (Id TEXT PRIMARY KEY NOT NULL,DateAdded INTEGER NOT NULL,Image BLOB NOT NULL)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade, so opening with a lower version also drops all
        // data.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
          No migrations: all tables are dropped and the current schema is recreated in onCreate.
         */
        db.execSQL("DROP TABLE IF EXISTS card_def");
        db.execSQL("DROP TABLE IF EXISTS Card");
        db.execSQL("DROP TABLE IF EXISTS Action");
        db.execSQL("DROP TABLE IF EXISTS Image");
        db.execSQL("DROP TABLE IF EXISTS ApplicationData");

        onCreate(db);
    }

}
