/*
 * Times each OkHttp call and reports it as an analytics event. The companion FACTORY numbers calls
 * from 1, prints the number and URL to stdout, and creates a fresh listener per call, so the
 * timing fields belong to one call only. OkHttp reaches callStart, requestHeadersEnd,
 * responseHeadersStart and responseHeadersEnd in that order. The last of these computes the phase
 * durations and sends them with ids and headers.
 */
package com.prilavik.one.http

import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.Analytics.models.Request
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response
import kotlin.reflect.full.memberProperties

class RequestTimingListener(callNumber: Long): EventListener() {

    /**
     * Timestamps are System.nanoTime in seconds, so they mean something only as differences within
     * the same call.
     */
    private var callStartTime = 0.0
    private var requestStartTime = 0.0
    private var requestEndTime = 0.0
    private var callEndTime = 0.0
    private var traceParent = ""

    companion object {
        val FACTORY = object : EventListener.Factory {
            private val counter = AtomicLong(1L)

            override fun create(call: Call): EventListener {
                val number = counter.getAndIncrement()
                System.out.printf("%04d %s%n", number, call.request().url)
                return RequestTimingListener(number)
            }
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        callStartTime = System.nanoTime() / 1e9
    }

    override fun requestHeadersEnd(call: Call, request: okhttp3.Request) {
        super.requestHeadersEnd(call, request)
        // Kept so the report can carry the trace header actually sent; without that header it is
        // the empty string.
        traceParent = request.header("traceparent") ?: ""
        requestStartTime = System.nanoTime() / 1e9
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        requestEndTime = System.nanoTime() / 1e9
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)

        try {
            callEndTime = System.nanoTime() / 1e9

            // Unset ids are reported as 0.
            val employerId: Int = AppState.getEmployerId().value ?: 0
            val briribexAccountId: Int = AppState.getBriribexAccountId().value ?: 0

            val programDetails: ProgramDetails? = Token.programDetailsLiveData.value

            // Durations in seconds: request headers end to response headers start, call start to
            // request headers end, and response headers start to end. E.g. call start 10.00,
            // request headers end 10.20, response headers start 10.45 and end 10.47 give 0.25,
            // 0.20 and about 0.02.
            val request = Request(
                call.request().url.toString(),
                requestEndTime - requestStartTime,
                requestStartTime - callStartTime,
                callEndTime - requestEndTime,
                response.code,
                response.header("x-prilavik-correlationid"),
                traceParent,
                programDetails?.briribexONETenant ?: false,
                employerId,
                briribexAccountId
            )

            // Every Request property is sent by name through reflection with its value as a
            // string, so a null property is sent as "null".
            Analytics.trackEvent(
                Request.EVENT,
                mapOf(
                    *Request::class.memberProperties.map { Pair(it.name, it.get(request).toString()) }.toTypedArray()
                )
            )
        }
        catch (e: Exception){
            // Any failure here, including reflection, is only logged; the response itself
            // continues unaffected.
            AppLogger.logInfo("could not resolve Request event analytics properties", e)
        }
    }

}
