package com.prilavik.one.common.network

import k.f0

/**
 * A request that returns raw data.
 */
data class StringResult(override val response: f0?, override val data: String) : Result<String>(response, data)
