package com.prilavik.one.common.network

import k.f0

/**
 * A result indicating error or success.
 */
data class BoolResult(override val response: f0?, override val data: Boolean) : Result<Boolean>(response, data)
