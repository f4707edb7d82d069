/*
 * Holds the two optional header labels parsed from card JSON.
 */
package com.prilavik.one.app

data class CardHeader(val cardTypeLabel: String?, val cardActionLabel: String?)
