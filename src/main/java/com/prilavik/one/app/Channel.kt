/*
 * Pairs a channel's numeric id with its title as a value type.
 */
package com.prilavik.one.app

data class Channel(val id: Long, val title: String)
