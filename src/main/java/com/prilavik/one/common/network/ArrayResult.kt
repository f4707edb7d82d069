package com.prilavik.one.common.network

import k.f0
import org.json.JSONArray

/**
 * A result containing an array of data
 */
data class ArrayResult(override val response: f0?, override val data: JSONArray, val isFromCache: Boolean) :
    Result<JSONArray>(response, data)
