package com.prilavik.one.common.network

import k.f0

/**
 * Base class for parsed data regarding a request.
 * Allows data to be null because it depends on the data type.
 */
sealed class Result<out T : Any>(open val response: f0?, open val data: T?)
