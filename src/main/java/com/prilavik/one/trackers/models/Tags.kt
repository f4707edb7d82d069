/*
 * Three optional string-list tag groups, each null unless supplied.
 */
package com.prilavik.one.trackers.models

public data class Tags(
    val dimensions: List<String>? = null,
    val topic: List<String>? = null,
    val solution: List<String>? = null
)
