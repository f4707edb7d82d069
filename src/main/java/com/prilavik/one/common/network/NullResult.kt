package com.prilavik.one.common.network

import k.f0

/**
 * A response without data.
 */
data class NullResult(override val response: f0?, val isFromCache: Boolean) : Result<Nothing>(response, null)
