/*
 * Reads and writes Parcel booleans: native calls from Android Q, one byte on older versions.
 */
package com.prilavik.one.androidext

import android.os.Build
import android.os.Parcel

/**
 * Returns the boolean value.
 */
fun Parcel.readBooleanCompat(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    readBoolean()
} else {
    // Any nonzero byte reads as true.
    readByte().toInt() != 0
}

/**
 * Write a boolean value.
 */
fun Parcel.writeBooleanCompat(value: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        writeBoolean(value)
    } else {
        writeByte(if (value) 1 else 0)
    }
}
