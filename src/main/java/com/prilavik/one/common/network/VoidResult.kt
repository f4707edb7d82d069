package com.prilavik.one.common.network

/**
 * A result providing no meaningful information
 */
open class VoidResult(override val data: Nothing? = null) : Result<Nothing>(null, null)
