package com.prilavik.one.utils

import android.util.LruCache

/**
 * This object provides a simple cache for string content.
 * It uses LruCache to store key-value pairs of content.
 */
object ContentCache {
    // Max size of 250 * 1024 * 1024; without a sizeOf override this counts entries
    private val cache = LruCache<String, String>(250 * 1024 * 1024)

    /**
     * Clears all entries from the cache.
     */
    fun clearAll() {
        cache.evictAll()
    }

    /**
     * Removes an entry from the cache with the specified key.
     * @param key The key of the entry to remove.
     */
    fun remove(key: String) {
        cache.remove(key)
    }

    /**
     * Retrieves the content associated with the specified key from the cache.
     * @param key The key of the content to retrieve. If the key is empty, this function will return null.
     * @return The content associated with the key, or null if there is no content associated with the key.
     */
    fun get(key:String): String? {
        // put never stores empty keys, so such lookups return null without
        // touching the cache.
        return if (!key.isNullOrEmpty()) cache.get(key) else null
    }
    /**
     * Associates the specified content with the specified key in the cache.
     * @param key The key with which the content is to be associated. If the key is empty, this function will not add the content to the cache.
     * @param content The content to be associated with the key. If the content is null, this function will not add it to the cache.
     */
    fun put(key:String,content: String?) {
        // LruCache rejects null values with a NullPointerException, so null content is dropped
        // instead of stored.
        if (!key.isNullOrEmpty() && content != null) {
            cache.put(key, content)
        }
    }
}
