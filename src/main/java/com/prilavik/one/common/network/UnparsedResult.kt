package com.prilavik.one.common.network

import k.f0

/**
 * Represents a request that has returned but not been parsed.
 */
data class UnparsedResult(override val response: f0?) : Result<Nothing>(response, null)
