package com.prilavik.one.common.network

import okhttp3.Response

/**
 * A response without data.
 */
data class NullResult(override val response: Response?, val isFromCache: Boolean) : Result<Nothing>(response, null)
