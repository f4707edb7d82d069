/*
 * Reads a JSONObject field, giving null for absent or JSON-null values.
 */
@file:JvmName("JsonExtensionsKt")

package com.prilavik.one.utils

import org.json.JSONObject

fun JSONObject.optNullable(name: String): Any? {
    return if (isNull(name)) return null else opt(name)
}
