package com.prilavik.one.common.services

import com.prilavik.one.http.HttpHelper
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.storage.DatabaseHelper
import com.prilavik.one.utils.CryptoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sends the actions kept in the Action table while offline (Id, Url, and the encrypted JSON body
 * in Action) and removes each one the server accepts; the others stay for the next start.
 */
object SyncManager {

    suspend fun sync() = withContext(Dispatchers.IO) {
        val db = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.encryptionKey)
        val pending = mutableListOf<Triple<String, String, String?>>()
        try {
            db.rawQuery("SELECT Id, Url, Action FROM Action", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val body = cursor.getBlob(2)?.let { CryptoUtils.decrypt(String(it)) }
                    pending.add(Triple(cursor.getString(0), cursor.getString(1), body))
                }
            }
        } catch (e: Exception) {
            AppLogger.logInfo("Could not read the pending actions", e, tag = "SyncManager")
            return@withContext
        }
        for ((id, url, body) in pending) {
            val result = HttpHelper.post(url, body?.let { JSONObject(it) }, quietly = true)
            if (result.response?.isSuccessful == true) {
                db.delete("Action", "Id = ?", arrayOf(id))
            }
        }
    }
}
