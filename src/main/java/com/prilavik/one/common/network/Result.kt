package com.prilavik.one.common.network

import okhttp3.Response

/**
 * Base class for parsed data regarding a request.
 * Allows data to be null because it depends on the data type.
 */
sealed class Result<out T : Any>(open val response: Response?, open val data: T?)
