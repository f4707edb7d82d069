package com.prilavik.one.androidext

/**
 * Returns the string `"on"` or `"off"` based on the boolean value.
 */
fun Boolean?.toOnOffString(): String = m.a.a.b.b.b(this ?: false)

/**
 * Returns the string `"yes"` or `"no"` based on the boolean value.
 */
fun Boolean?.toYesNoString(): String = m.a.a.b.b.c(this ?: false)
