package com.prilavik.one.androidext

import org.apache.commons.lang3.BooleanUtils

/**
 * Returns the string `"on"` or `"off"` based on the boolean value.
 */
fun Boolean?.toOnOffString(): String = BooleanUtils.toStringOnOff(this ?: false)

/**
 * Returns the string `"yes"` or `"no"` based on the boolean value.
 */
fun Boolean?.toYesNoString(): String = BooleanUtils.toStringYesNo(this ?: false)
