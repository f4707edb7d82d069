/*
 * Caches the stored user id in memory and exposes it as the TokenStore token, saved raw on write
 * and URL-encoded on read. Both helpers are synchronized on the object, and preferences are read
 * only while the cache is null.
 */
package com.prilavik.one.common.usage

import android.net.Uri
import com.prilavik.one.common.TokenStore
import com.prilavik.one.utils.SecurePreferences

object UserIdStore : TokenStore {
    private var cachedUserId: String? = null

    @Synchronized
    private fun readUserId(): String? {
        if (cachedUserId == null) {
            cachedUserId = SecurePreferences.getString("com.prilavik.one.PREF_KEY_USER_ID", null)
        }
        return cachedUserId
    }

    @Synchronized
    private fun saveUserId(userId: String?) {
        with(SecurePreferences.edit()) {
            putString("com.prilavik.one.PREF_KEY_USER_ID", userId)
            apply()
        }
        cachedUserId = userId
    }

    /**
     * For example, a stored "a b" is returned as "a%20b".
     */
    override var token: String?
        get() = if (readUserId() != null) Uri.encode(readUserId()) else null
        set(value) = saveUserId(value)
}
