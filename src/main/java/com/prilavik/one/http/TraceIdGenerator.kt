/*
 * Builds traceparent-style strings of the form "00-<32 hex>-<16 hex>-00" and logs each one. The
 * 32-digit part comes from 16 random bytes made once per origin name and kept in a map, so all
 * traces for one origin share it. The 16-digit part is 8 fresh random bytes on each call. Any
 * exception returns a fixed fallback string instead.
 */
package com.prilavik.one.http

import com.prilavik.one.logging.AppLogger
import java.util.Random

object TraceIdGenerator {

    // version "00"
    // version-format   = trace-id "-" parent-id "-" trace-flags
    // trace-id         = 32HEXDIG
    // parent-id        = 16HEXDIG
    // trace-flags      = 2HEXDIG

    private val traceIdsByOrigin = HashMap<String, ByteArray>()


    private val ByteArray.asHexString: String
        get() = joinToString("") { it.format() }

    private fun Byte.format(): String = String.format("%02x", this)

    @Suppress("TooGenericExceptionCaught") // safty catch-all
    fun createTraceParent(originName: String): String {
        return try {
            val traceIdBytes = ByteArray(8) and { Random().nextBytes(this) }
            val traceOriginBytes = traceIdsByOrigin.getOrPut(originName){
                ByteArray(16) and { Random().nextBytes(this) }
            }
            val traceOriginHex = traceOriginBytes.asHexString
            val traceIdHex = traceIdBytes.asHexString
            "00-$traceOriginHex-$traceIdHex-00".also {
                AppLogger.logInfo("new trace for $originName $it")
            }
        } catch (ex: Exception) {
            "00-${"0".repeat(32)}-${"0".repeat(16)}-00"
        }
    }

}

// Poor man's "and" operant does the same as apply but readable :)
private infix fun<T : Any> T.and( block: T.() -> Unit): T {
    block(this)
    return this
}
