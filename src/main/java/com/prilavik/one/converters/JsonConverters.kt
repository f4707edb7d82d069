/*
 * Klaxon converters for Date, Uri and JsonObject. Date and Uri are written as escaped, quoted JSON
 * strings and read back only from string values, throwing KlaxonException for anything else.
 * JsonObject is written as its own JSON text and read back as the parsed inner value.
 */
package com.prilavik.one.converters

import android.net.Uri
import com.beust.klaxon.Converter
import com.beust.klaxon.JsonObject
import com.beust.klaxon.JsonValue
import com.beust.klaxon.KlaxonException
import com.beust.klaxon.Render
import com.prilavik.one.utils.StringUtils
import java.util.Date

val dateConverter = object : Converter {
    override fun toJson(value: Any): String {
        // Serializes with the shared StringUtils.isoDateFormat so written dates use the same pattern
        // StringUtils.parseDate reads back.
        return "\"" + Render.escapeString(StringUtils.formatDate(value as Date, "i")) + "\""
    }

    override fun fromJson(jv: JsonValue): Any? {
        return when {
            jv.string != null -> StringUtils.parseDate(jv.string!!)
            else -> throw KlaxonException("Couldn't parse date: ${jv.string}")
        }
    }

    // Matches the exact class only; subclasses are not claimed.
    override fun canConvert(cls: Class<*>) = cls == Date::class.java
}

val uriConverter = object : Converter {
    override fun toJson(value: Any): String {
        // Writes the Uri's toString form, which Uri.parse reads back.
        return "\"" + Render.escapeString(value.toString()) + "\""
    }

    override fun fromJson(jv: JsonValue): Any? {
        return when {
            jv.string != null -> Uri.parse(jv.string!!)
            else -> throw KlaxonException("Couldn't parse uri: ${jv.string}")
        }
    }

    override fun canConvert(cls: Class<*>) = cls == Uri::class.java
}

val jsonObjectConverter = object : Converter {
    override fun toJson(value: Any): String {
        return (value as JsonObject).toJsonString()
    }

    override fun fromJson(jv: JsonValue): Any? {
        // Returns the parsed value as it stands, without checking that it is a JsonObject.
        return jv.inside
    }

    override fun canConvert(cls: Class<*>) = cls == JsonObject::class.java
}
