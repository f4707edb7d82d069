package com.prilavik.one.common.network

import k.f0
import org.json.JSONObject

/**
 * A JSON object
 */
data class JsonResult(override val response: f0?, override val data: JSONObject, val isFromCache: Boolean) :
    Result<JSONObject>(response, data)
