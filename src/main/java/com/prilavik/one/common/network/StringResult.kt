package com.prilavik.one.common.network

import okhttp3.Response

/**
 * A request that returns raw data.
 */
data class StringResult(override val response: Response?, override val data: String) : Result<String>(response, data)
