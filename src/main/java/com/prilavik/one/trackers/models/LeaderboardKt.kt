/*
 * Shares one Klaxon instance, created on first use, with the Uri converter registered.
 */
@file:JvmName("LeaderboardKt")

package com.prilavik.one.trackers.models

import com.beust.klaxon.Klaxon
import com.prilavik.one.converters.uriConverter

internal val leaderboardKlaxon: Klaxon by lazy {
    Klaxon().converter(uriConverter)
}
