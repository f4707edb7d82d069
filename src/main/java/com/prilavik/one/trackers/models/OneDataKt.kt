/*
 * Defines the partner-string constants and the lazily built Klaxon parser that OneData.create
 * uses, with URI, date and JSON-object converters registered.
 */
@file:JvmName("OneDataKt")

package com.prilavik.one.trackers.models

import com.beust.klaxon.Klaxon
import com.prilavik.one.converters.dateConverter
import com.prilavik.one.converters.jsonObjectConverter
import com.prilavik.one.converters.uriConverter

/**
 * isTrackerType accepts this prefix on its own, without consulting the type table.
 */
internal const val BRIRIBEX_PREFIX = "briribex."
internal const val ONE_TIME_EVENT = "onetimeevent"
internal const val YES_NO_DAILY = "yesnodaily"
internal const val ADD_ALL_NUMBERS = "addallnumbers"

@ExperimentalUnsignedTypes
internal val klaxon by lazy {
    Klaxon()

            .converter(uriConverter)
            .converter(dateConverter)
            .converter(jsonObjectConverter)
}
