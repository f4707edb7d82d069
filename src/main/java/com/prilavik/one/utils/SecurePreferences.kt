/*
 * Implements SharedPreferences over two backing files: values written through edit() are encrypted
 * with CryptoUtils and stored as strings in encPreferences, while unencPreferences holds
 * plaintext. The typed getters migrate a key lazily: when only the plaintext file has it, they
 * move it into the encrypted file on first read. getUnencryptedView returns a view that moves keys
 * the other way. Numbers and booleans are stored as encrypted toString() text and parsed back on
 * read. Entries that fail to decrypt are logged and removed, so a corrupt value reads as the
 * default from then on.
 */
package com.prilavik.one.utils

import android.content.Context
import android.content.SharedPreferences
import com.prilavik.one.PrilavikOne
import com.prilavik.one.dimens.LayoutDimens
import com.prilavik.one.logging.AppLogger
import java.security.GeneralSecurityException

/**
 * Wrapper for SharedPreferences that encrypts all the data before writing it to storage. Reading
 * operations are done using the default implementation of SharedPreferences.
 */
object SecurePreferences : SharedPreferences {
    /**
     * Every value written by EncryptingEditor lands here as a ciphertext string or a set of them,
     * but legacy raw ints, longs, floats or booleans may also sit under a key.
     */
    private val encPreferences: SharedPreferences
    /**
     * Plaintext file that is the source of migration into encPreferences and the only store that
     * MigratingPreferences writes to.
     */
    private val unencPreferences: SharedPreferences

    /**
     * Returns null for null input and also when CryptoUtils throws, so a failed encryption hands
     * null to the editor instead of propagating the error.
     */
    private fun encrypt(data: String?): String? {
        var encrypted: String? = null
        try {
            if (data != null) {
                encrypted = CryptoUtils.encrypt(data)
            }
        } catch (e: Exception) {
            AppLogger.logError("Encryption failed.", e, "SecurePreferences")
        }
        return encrypted
    }

    /**
     * Null passes through as null. Any CryptoUtils failure is rethrown as
     * GeneralSecurityException, which is the exception the getters catch to purge a bad entry.
     */
    private fun decrypt(data: String?): String? {
        return try {
                data?.let { CryptoUtils.decrypt(it) }
            } catch (e: Exception) {
                AppLogger.logError("Decryption failed.", e, "SecurePreferences")
                throw GeneralSecurityException(e.message)
            }
    }

    /**
     * Reads only the encrypted file, so keys that still exist only in unencPreferences are not
     * returned. Strings and each element of a string set are decrypted, and any other stored type
     * is returned as it is. A key whose decryption fails is left out of the result and removed
     * from storage.
     */
    override fun getAll(): Map<String, Any?> {
        val allEncrypted = encPreferences.all
        val allDecrypted = HashMap<String, Any?>(allEncrypted.size)
        for ((key, value) in allEncrypted) {
            try {
                allDecrypted[key] = when (value) {
                    is String -> decrypt(value)
                    is Set<*> -> value.mapTo(LinkedHashSet<String?>()) { decrypt(it as String?) }
                    else -> value
                }
            } catch (e: GeneralSecurityException) {
                AppLogger.logError("Error decrypting stored value for $key", e, "SecurePreferences")
                edit().remove(key).apply()
            }
        }
        return allDecrypted
    }

    /**
     * The migration block runs only when the encrypted file lacks the key, so an existing
     * encrypted value always wins over a leftover plaintext one.
     */
    override fun getString(key: String, defValue: String?): String? {
        if (!encPreferences.contains(key) && unencPreferences.contains(key)) {
            // Take value unencrypted, if encPreferences doesn't have the value
            val unencryptedValue = unencPreferences.getString(key, defValue)

            // Delete the stored unencrypted value
            unencPreferences.edit().remove(key).apply()

            // Store in encPreferences
            if (unencryptedValue != null) {
                // Rewritten through the encrypting editor. apply() updates the in-memory map at
                // once, so the read below already sees the migrated value.
                edit().putString(key, unencryptedValue).apply()
            }
        }

        var value = defValue
        // A legacy non-string value under this key makes getString throw ClassCastException. It is
        // treated as absent and defValue is returned, without removing the entry.
        val storedValue = try { encPreferences.getString(key, null) } catch (e: ClassCastException) { null }
        if (storedValue != null) {
            try {
                value = decrypt(storedValue)
            } catch (e: GeneralSecurityException) {
                AppLogger.logError("Error decrypting stored value for $key", e, "SecurePreferences")
                // A value that can't be decrypted is deleted, and defValue is returned for this
                // call and for later ones.
                edit().remove(key).apply()
            }
        }
        return value
    }

    override fun getStringSet(key: String, defValues: Set<String?>?): Set<String?>? {
        // Unlike the other getters, no migration from unencPreferences is done here.
        val storedSet = encPreferences.getStringSet(key, null)
        return if (storedSet != null) {
            val decryptedSet = LinkedHashSet<String?>()
            try {
                for (encryptedString in storedSet) {
                    // One bad element discards the whole set: the key is removed and defValues is
                    // returned instead of a partial set.
                    decryptedSet.add(decrypt(encryptedString))
                }
                decryptedSet
            } catch (e: GeneralSecurityException) {
                AppLogger.logError("Error decrypting stored value for $key", e, "SecurePreferences")
                edit().remove(key).apply()
                defValues
            }
        } else {
            defValues
        }
    }

    override fun getInt(key: String, defValue: Int): Int {
        if (!encPreferences.contains(key) && unencPreferences.contains(key)) {
            // Take value unencrypted, if encPreferences doesn't have the value
            val unencryptedValue = unencPreferences.getInt(key, defValue)

            // Delete the stored unencrypted value
            unencPreferences.edit().remove(key).apply()

            // Store in encPreferences
            edit().putInt(key, unencryptedValue).apply()
        }
        // Ints are stored as encrypted decimal text. For example, putInt(k, 42) writes
        // encrypt("42"), which is decrypted and parsed back here with toInt().
        var value = defValue
        try {
            val encValue = encPreferences.getString(key, null)
            if (encValue != null) {
                // A decrypt failure or unparsable text also reaches the catch below, not only a
                // ClassCastException.
                decrypt(encValue)?.let { value = it.toInt() }
            }
        } catch (e: Exception) {
            /*
            If old value was unencrypted and not migrated, catch possible ClassCastException resulting from
            invalid parsing method, migrate to encrypted entry and remove old, unencrypted entry.
            */
            try {
                // Reads the key as a raw Int. This succeeds only for a legacy plain int in the
                // encrypted file, which is then rewritten in encrypted form.
                value = encPreferences.getInt(key, value)
                edit().putInt(key, value).apply()
            } catch (e2: ClassCastException) {
                AppLogger.logEvent("Stored value for $key couldn't be parsed to an Integer.", e2, "SecurePreferences")
                // Anything else, such as undecryptable text, is dropped, and the default is
                // returned.
                edit().remove(key).apply()
            }
        }
        return value
    }

    /**
     * Same flow as getInt. A value above Int.MAX_VALUE such as 5000000000 round-trips here as the
     * text "5000000000", which getInt's toInt() could not parse.
     */
    override fun getLong(key: String, defValue: Long): Long {
        if (!encPreferences.contains(key) && unencPreferences.contains(key)) {
            // Take value unencrypted, if encPreferences doesn't have the value
            val unencryptedValue = unencPreferences.getLong(key, defValue)

            // Delete the stored unencrypted value
            unencPreferences.edit().remove(key).apply()

            // Store in encPreferences
            edit().putLong(key, unencryptedValue).apply()
        }
        var value = defValue
        try {
            val encValue = encPreferences.getString(key, null)
            if (encValue != null) {
                decrypt(encValue)?.let { value = it.toLong() }
            }
        } catch (e: Exception) {
            /*
            If old value was unencrypted and not migrated, catch possible ClassCastException resulting from
            invalid parsing method, migrate to encrypted entry and remove old, unencrypted entry.
            */
            try {
                // Recovers a legacy raw Long from the encrypted file and re-stores it encrypted.
                value = encPreferences.getLong(key, value)
                edit().putLong(key, value).apply()
            } catch (e2: ClassCastException) {
                AppLogger.logEvent("Stored value for $key couldn't be parsed to a Long.", e2, "SecurePreferences")
                edit().remove(key).apply()
            }
        }
        return value
    }

    override fun getFloat(key: String, defValue: Float): Float {
        if (!encPreferences.contains(key) && unencPreferences.contains(key)) {
            // Take value unencrypted, if encPreferences doesn't have the value
            val unencryptedValue = unencPreferences.getFloat(key, defValue)

            // Delete the stored unencrypted value
            unencPreferences.edit().remove(key).apply()

            // Store in encPreferences
            edit().putFloat(key, unencryptedValue).apply()
        }
        var value = defValue
        try {
            val encValue = encPreferences.getString(key, null)
            if (encValue != null) {
                // Parses the Float.toString form written by putFloat, for example "1.5" for 1.5f.
                decrypt(encValue)?.let { value = it.toFloat() }
            }
        } catch (e: Exception) {
            /*
            If old value was unencrypted and not migrated, catch possible ClassCastException resulting from
            invalid parsing method, migrate to encrypted entry and remove old, unencrypted entry.
            */
            try {
                value = encPreferences.getFloat(key, value)
                edit().putFloat(key, value).apply()
            } catch (e2: ClassCastException) {
                AppLogger.logEvent("Stored value for $key couldn't be parsed to a Float.", e2, "SecurePreferences")
                edit().remove(key).apply()
            }
        }
        return value
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        if (!encPreferences.contains(key) && unencPreferences.contains(key)) {
            // Take value unencrypted, if encPreferences doesn't have the value
            val unencryptedValue = unencPreferences.getBoolean(key, defValue)

            // Delete the stored unencrypted value
            unencPreferences.edit().remove(key).apply()

            // Store in encPreferences
            edit().putBoolean(key, unencryptedValue).apply()
        }
        var value = defValue
        try {
            val encValue = encPreferences.getString(key, null)
            if (encValue != null) {
                // toBoolean() yields true only for "true" in any letter case, so other decrypted
                // text reads as false instead of reaching the catch.
                decrypt(encValue)?.let { value = it.toBoolean() }
            }
        } catch (e: Exception) {
            /*
            If old value was unencrypted and not migrated, catch possible ClassCastException resulting from
            invalid parsing method, migrate to encrypted entry and remove old, unencrypted entry.
            */
            try {
                value = encPreferences.getBoolean(key, value)
                edit().putBoolean(key, value).apply()
            } catch (e2: ClassCastException) {
                AppLogger.logEvent("Stored value for $key couldn't be parsed to a Boolean.", e2, "SecurePreferences")
                edit().remove(key).apply()
            }
        }
        return value
    }

    /**
     * A key found only in the plaintext file counts as present, matching the getters that migrate
     * it on read. For an encrypted key, the string is test-decrypted; a decrypt failure removes
     * the key and reports it as absent.
     */
    override fun contains(key: String): Boolean {
        if (!encPreferences.contains(key)) {
            return unencPreferences.contains(key)
        }
        return try {
            decrypt(encPreferences.getString(key, null))
            true
        } catch (e: ClassCastException) {
            // Legacy non-string value is still stored under this key.
            true
        } catch (e: GeneralSecurityException) {
            AppLogger.logError("Error decrypting stored value for $key", e, "SecurePreferences")
            // Falsy data in encrypted spot, remove it and say the data didn't exist.
            edit().remove(key).apply()
            false
        }
    }

    /**
     * Returns a writable [SharedPreferences.Editor] for making changes to the shared
     * preferences. Any changes will be automatically encrypted.
     *
     * @return the Editor
     */
    override fun edit(): SharedPreferences.Editor {
        // Each call returns a new editor with its own pending changes, so puts made on two
        // different edit() results are written separately.
        return EncryptingEditor()
    }

    /**
     * Listeners see only changes to the encrypted file and receive just the key. A migration from
     * unencPreferences notifies them through its encrypted write.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        encPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        encPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Reads through this view move a key out of the encrypted file into plaintext, the reverse of
     * the main getters.
     */
    fun getUnencryptedView(): SharedPreferences {
        return MigratingPreferences
    }

    /**
     * Reads and writes only unencPreferences, apart from the one-way migration in its typed
     * getters. getAll and getStringSet do not migrate.
     */
    private object MigratingPreferences : SharedPreferences {
        override fun getAll(): MutableMap<String, *> {
            return unencPreferences.all
        }

        override fun getString(key: String, defaultValue: String?): String? {
            if (!unencPreferences.contains(key) && encPreferences.contains(key)) {
                // Take value encrypted, if unencPreferences doesn't have the value
                val editor = edit()
                try {
                    val encryptedValue = encPreferences.getString(key, null)
                    // The encrypted entry is removed before decryption, so a value that can't be
                    // decrypted ends up in neither file, and the default is returned.
                    encPreferences.edit().remove(key).apply()
                    val unencryptedValue = decrypt(encryptedValue)
                    if (unencryptedValue != null) {
                        editor.putString(key, unencryptedValue)
                    }
                } catch (e: Exception) {
                    AppLogger.logEvent("There was an error trying to move value for $key from encrypted to unencrypted.", e, "SecurePreferences")
                } finally {
                    // Store in unencPreferences
                    editor.apply()
                }
            }
            // Read after the migration, so a value moved just now is returned. If the move failed,
            // defaultValue is returned.
            return unencPreferences.getString(key, defaultValue)
        }

        override fun getStringSet(key: String, defaultValues: MutableSet<String?>?): MutableSet<String?>? {
            return unencPreferences.getStringSet(key, defaultValues)
        }

        override fun getInt(key: String, defaultValue: Int): Int {
            if (!unencPreferences.contains(key) && encPreferences.contains(key)) {
                // Take value encrypted, if unencPreferences doesn't have the value
                val editor = edit()
                try {
                    val encryptedValue = encPreferences.getString(key, null)
                    encPreferences.edit().remove(key).apply()
                    val unencryptedValue = decrypt(encryptedValue)
                    if (unencryptedValue != null) {
                        // Parsing happens inside the try, so text that is not a valid Int is
                        // logged and discarded like a decrypt failure.
                        editor.putInt(key, unencryptedValue.toInt())
                    }
                } catch (e: Exception) {
                    AppLogger.logEvent("There was an error trying to move value for $key from encrypted to unencrypted.", e, "SecurePreferences")
                } finally {
                    // Store in unencPreferences
                    editor.apply()
                }
            }
            return unencPreferences.getInt(key, defaultValue)
        }

        override fun getLong(key: String, defaultValue: Long): Long {
            if (!unencPreferences.contains(key) && encPreferences.contains(key)) {
                // Take value encrypted, if unencPreferences doesn't have the value
                val editor = edit()
                try {
                    val encryptedValue = encPreferences.getString(key, null)
                    encPreferences.edit().remove(key).apply()
                    val unencryptedValue = decrypt(encryptedValue)
                    if (unencryptedValue != null) {
                        // Parses the decimal text written by putLong before storing it as a real
                        // Long in the plaintext file.
                        editor.putLong(key, unencryptedValue.toLong())
                    }
                } catch (e: Exception) {
                    AppLogger.logEvent("There was an error trying to move value for $key from encrypted to unencrypted.", e, "SecurePreferences")
                } finally {
                    // Store in unencPreferences
                    editor.apply()
                }
            }
            return unencPreferences.getLong(key, defaultValue)
        }

        override fun getFloat(key: String, defaultValue: Float): Float {
            if (!unencPreferences.contains(key) && encPreferences.contains(key)) {
                // Take value encrypted, if unencPreferences doesn't have the value
                val editor = edit()
                try {
                    val encryptedValue = encPreferences.getString(key, null)
                    encPreferences.edit().remove(key).apply()
                    val unencryptedValue = decrypt(encryptedValue)
                    if (unencryptedValue != null) {
                        editor.putFloat(key, unencryptedValue.toFloat())
                    }
                } catch (e: Exception) {
                    AppLogger.logEvent("There was an error trying to move value for $key from encrypted to unencrypted.", e, "SecurePreferences")
                } finally {
                    // Store in unencPreferences
                    editor.apply()
                }
            }
            return unencPreferences.getFloat(key, defaultValue)
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            if (!unencPreferences.contains(key) && encPreferences.contains(key)) {
                // Take value encrypted, if unencPreferences doesn't have the value
                val editor = edit()
                try {
                    val encryptedValue = encPreferences.getString(key, null)
                    encPreferences.edit().remove(key).apply()
                    val unencryptedValue = decrypt(encryptedValue)
                    if (unencryptedValue != null) {
                        // Text other than "true" in any letter case migrates as false.
                        editor.putBoolean(key, unencryptedValue.toBoolean())
                    }
                } catch (e: Exception) {
                    AppLogger.logEvent("There was an error trying to move value for $key from encrypted to unencrypted.", e, "SecurePreferences")
                } finally {
                    // Store in unencPreferences
                    editor.apply()
                }
            }
            return unencPreferences.getBoolean(key, defaultValue)
        }

        override fun contains(key: String): Boolean {
            // True if either file has the key, because the getters migrate encrypted keys on
            // demand.
            return unencPreferences.contains(key) || encPreferences.contains(key)
        }

        override fun edit(): SharedPreferences.Editor {
            // Writes made through this editor skip encryption entirely.
            return unencPreferences.edit()
        }

        override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
            // Listeners here see only changes to the plaintext file.
            return unencPreferences.registerOnSharedPreferenceChangeListener(listener)
        }

        override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
            return unencPreferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    /**
     * Buffers changes in a single editor of encPreferences. Nothing reaches storage until commit()
     * or apply().
     */
    private class EncryptingEditor : SharedPreferences.Editor {
        private val editor: SharedPreferences.Editor = encPreferences.edit()

        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            // A null value, or one whose encryption failed, is passed on as null.
            editor.putString(key, encrypt(value))
            return this
        }

        override fun putStringSet(key: String, values: Set<String?>?): SharedPreferences.Editor {
            if (values == null) {
                return editor.putStringSet(key, values)
            }
            // Each element is encrypted separately, and any element whose encryption fails is
            // stored as null.
            val encryptedValues = HashSet<String?>(values.size)
            for (unencryptedValue in values) {
                encryptedValues.add(encrypt(unencryptedValue))
            }
            editor.putStringSet(key, encryptedValues)
            return this
        }

        override fun putInt(key: String, value: Int): SharedPreferences.Editor {
            return putEncrypted(key, value)
        }

        override fun putLong(key: String, value: Long): SharedPreferences.Editor {
            return putEncrypted(key, value)
        }

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
            return putEncrypted(key, value)
        }

        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
            return putEncrypted(key, value)
        }

        override fun remove(key: String): SharedPreferences.Editor {
            editor.remove(key)
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            // Clears only the encrypted file. Plaintext keys in unencPreferences stay and can be
            // migrated back by a later getter.
            editor.clear()
            return this
        }

        override fun commit(): Boolean {
            return editor.commit()
        }

        override fun apply() {
            editor.apply()
        }

        private fun putEncrypted(key: String, value: Any): SharedPreferences.Editor {
            // Int, Long, Float and Boolean all go through toString(). For example, putBoolean(k,
            // true) stores encrypt("true") and putFloat(k, 1.5f) stores encrypt("1.5"), and the
            // typed getters parse that text back.
            editor.putString(key, encrypt(value.toString()))
            return this
        }
    }

    init {
        // Both files are named from LayoutDimens.cachedValue, with ".unenc" appended for the
        // plaintext one. They are opened once, on first use of the object, so PrilavikOne.instance
        // must exist by then.
        encPreferences = PrilavikOne.instance.getSharedPreferences(LayoutDimens.cachedValue, Context.MODE_PRIVATE)
        unencPreferences = PrilavikOne.instance.getSharedPreferences(LayoutDimens.cachedValue + ".unenc", Context.MODE_PRIVATE)
    }
}
