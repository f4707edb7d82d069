/*
 * Declares building an event data map from category, action and label strings.
 */
package com.prilavik.one.utils

interface EventTracker {
    fun buildEventData(eventCategory: String, eventAction: String, eventLabel: String): Map<String, String>

    enum class EventType {
        Enter,
        Dwell,
        Exit
    }
}
