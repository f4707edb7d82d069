@file:JvmName("LeaderboardKt")

package com.prilavik.one.trackers.models

import com.beust.klaxon.Klaxon
import com.prilavik.one.converters.JsonConverters

internal val klaxon: Klaxon by lazy {
    Klaxon().converter(JsonConverters.getUriConverter())
}
