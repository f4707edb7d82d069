/*
 * Wraps text so toString returns it in double quotes with inner quotes backslash-escaped, e.g. say
 * "hi" becomes "say \"hi\""; equality and hashing use the text.
 */
package com.prilavik.one.http

@Suppress("unused")
class QuotedString(private val message: String) {

    override fun toString(): String {
        val escapedValue: String = message.replace("\"", "\\\"")
        return "\"%s\"".format(escapedValue)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is QuotedString)
            return false

        return this.message == other.message
    }

    override fun hashCode(): Int {
        return this.message.hashCode()
    }

}
