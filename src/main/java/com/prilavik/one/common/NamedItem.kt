package com.prilavik.one.common

/**
 * An item with [name] and [description] properties.
 */
interface NamedItem {
    val name: String?
    val description: String?
}
