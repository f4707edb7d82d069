package com.prilavik.one.common.network

import okhttp3.Response

/**
 * Represents a request that has returned but not been parsed.
 */
data class UnparsedResult(override val response: Response?) : Result<Nothing>(response, null)
