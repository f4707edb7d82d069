package com.prilavik.one.common.network

import okhttp3.Response

/**
 * A result indicating error or success.
 */
data class BoolResult(override val response: Response?, override val data: Boolean) : Result<Boolean>(response, data)
