package com.prilavik.one.common

import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties

/**
 * The public properties of this object, each as its string value, for event properties.
 */
fun Any.accessIncomingProperties(): Map<String, String> =
    this::class.memberProperties
        .filter { it.visibility == KVisibility.PUBLIC }
        .associate { it.name to it.getter.call(this).toString() }
