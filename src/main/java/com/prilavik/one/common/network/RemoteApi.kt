package com.prilavik.one.common.network

/**
 * The flags of every call: [relativePath] (the path is relative to the API base; otherwise it is a
 * full URL), [parseBody] (the body is parsed and cached; otherwise an UnparsedResult is returned),
 * [requireToken] (the call needs a session token) and [quietly] (no toasts).
 */
interface RemoteApi {
    /**
     * Indicates which version of the API to use in a request.
     */
    enum class ApiVersion(val path: String) {
        /**
         * Every prefix starts and ends with '/'. get, delete and put default to V2.
         */
        OLD("/2013-01/"),

        V2("/api/v2/"),

        NEW("/api/")
    }

    /**
     * Reads and writes [String]s from/to a key-value pair store
     */
    interface KeyValueStore {
        fun write(key: String, value: String)
        /**
         * Returns null when nothing is stored under the key.
         */
        fun read(key: String): String?
    }

    /**
     * Performs a get request
     */
    suspend fun get(
        path: String,
        apiVersion: ApiVersion = ApiVersion.V2,
        useCache: Boolean = false,
        store: KeyValueStore? = null,
        relativePath: Boolean = true,
        parseBody: Boolean = true,
        requireToken: Boolean = true,
        quietly: Boolean = false
    ): Result<*>

    /**
     * Performs a delete request
     */
    suspend fun delete(
        path: String,
        body: Any? = null,
        apiVersion: ApiVersion = ApiVersion.V2,
        relativePath: Boolean = true,
        parseBody: Boolean = true,
        requireToken: Boolean = true,
        quietly: Boolean = false
    ): Result<*>

    /**
     * Performs a put with the specified body
     */
    suspend fun put(
        path: String,
        body: Any? = null,
        apiVersion: ApiVersion = ApiVersion.V2,
        relativePath: Boolean = true,
        parseBody: Boolean = true,
        requireToken: Boolean = true,
        quietly: Boolean = false
    ): Result<*>

    /**
     * Performs a post with the specified body
     */
    suspend fun post(
        path: String,
        body: Any? = null,
        oldApi: Boolean = false,
        relativePath: Boolean = true,
        parseBody: Boolean = true,
        requireToken: Boolean = true,
        quietly: Boolean = false
    ): Result<*>
}
