package com.prilavik.one.common.network

import okhttp3.Response
import org.json.JSONArray

/**
 * A result containing an array of data
 */
data class ArrayResult(override val response: Response?, override val data: JSONArray, val isFromCache: Boolean) :
    Result<JSONArray>(response, data)
