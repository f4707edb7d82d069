/*
 * Builds a map holding category, action and label under se_category, se_action and se_label.
 */
package com.prilavik.one.utils

class AnalyticsParams : EventTracker {
    override fun buildEventData(category: String, action: String, label: String) : Map<String, String> {
        return mapOf("se_category" to category,"se_action" to action, "se_label" to label)
    }
}
