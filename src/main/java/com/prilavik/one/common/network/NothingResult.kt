package com.prilavik.one.common.network

/**
 * A result without response or data.
 */
object NothingResult : Result<Nothing>(null, null)
