package com.prilavik.one.common.network

import okhttp3.Response
import org.json.JSONObject

/**
 * A JSON object
 */
data class JsonResult(override val response: Response?, override val data: JSONObject, val isFromCache: Boolean) :
    Result<JSONObject>(response, data)
