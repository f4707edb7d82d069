/*
 * Telemetry event pairing an ErrorType with a message plus the tenant and account fields required
 * by BaseEvent.
 */
package com.briribex.onemobile.telemetry

import com.prilavik.one.Analytics.models.BaseEvent

data class Error(
        val type: ErrorType,
        val message: String,
        override val isBriribexOne: Boolean,
        override val employerId:Int?,
        override val briribexAccountId: Int?
): BaseEvent(){
    val code = type.code
    val description = type.description

    /**
     * Type entries come first and then "message" is added.
     */
    fun toMap() = type.toMap() + ("message" to message)

    /**
     * ErrorType prints as its code, so NETWORK with "timeout" prints "[1001] timeout".
     */
    override fun toString() = "[$type] $message"
}
