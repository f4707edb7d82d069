/*
 * Resolves a dot-separated path against a Targeting and its nested Availability and Tags,
 * returning the receiver itself when the path is null. Each function splits off only the first
 * segment; Targeting hands the remainder to the matching child, while Availability and Tags return
 * a field and ignore later segments. An unrecognised first segment throws
 * IllegalJsonPathException.
 */
package com.prilavik.one.trackers.models

fun Targeting.getValueByPath(path: String?): Any? =
        when (path) {
            null -> this
            else -> path.split('.', limit = 2).let {
                // For "tags.topic" the subpath is "topic"; for plain "tags" it is null, so the
                // whole Tags object is returned.
                val subpath: String? = if (it.size == 2) it[1] else null
                when (it.firstOrNull()) {
                    "availability" -> availability.getValueByPath(subpath)
                    "tags" -> tags.getValueByPath(subpath)
                    else -> throw IllegalJsonPathException("Path not applicable for Targeting: $path")
                }
            }
        }

fun Availability.getValueByPath(path: String?): Any? =
        when (path) {
            null -> this
            else -> path.split('.', limit = 2).let {
                when (it.firstOrNull()) {
                    "startDate" -> startDate
                    "endDate" -> endDate
                    "endDay" -> endDay
                    "startDay" -> startDay
                    "recurrence" -> recurrence
                    else -> throw IllegalJsonPathException("Path not applicable for Availability: $path")
                }
            }
        }

fun Tags.getValueByPath(path: String?): Any? =
        when (path) {
            null -> this
            else -> path.split('.', limit = 2).let {
                when (it.firstOrNull()) {
                    "topic" -> topic
                    "dimensions" -> dimensions
                    "solution" -> solution
                    else -> throw IllegalJsonPathException("Path not applicable for Tags: $path")
                }
            }
        }
