package com.prilavik.one.Analytics.models

/**
 * With latency 12.0, request null and response 3.0, total is 15.0. total is set at construction
 * and, being outside the constructor, is left out of equals, hashCode, toString and copy.
 */
data class Request(
    val url: String?,          /* optional */
    val latency: Double?,      /* optional */
    val request: Double?,      /* optional */
    val response: Double?,     /* optional */
    val status: Int?,          /* optional */
    val `x-prilavik-correlationid`: String?,      /* optional */
    val traceparent: String?, /* optional */
    override val isBriribexOne: Boolean,    /* required */
    override val employerId: Int?,         /* optional */
    override val briribexAccountId: Int?    /* optional */
) : BaseEvent() {
    // Sum of the known timing parts; missing parts count as zero
    val total = listOf(latency, request, response)
        .fold(0.0) { s: Double, t: Double? ->
            s + (t ?: 0.0)
        }

    /**
     * Event name for request timings, shared by all instances.
     */
    companion object {
        val EVENT = "request"
    }
}
