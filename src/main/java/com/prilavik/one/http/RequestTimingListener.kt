package com.prilavik.one.http

import com.microsoft.appcenter.analytics.Analytics
import com.prilavik.one.Analytics.models.Request
import com.prilavik.one.auth.models.ProgramDetails
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import java.util.concurrent.atomic.AtomicLong
import k.d0
import k.f0
import k.u
import k.f_2
import kotlin.reflect.full.memberProperties

class RequestTimingListener(callNumber: Long): u() {

    /**
     * Seconds taken from System.nanoTime, so only differences between them mean anything; each
     * stays 0.0 until its callback runs.
     */
    private var callStartTime = 0.0
    private var requestStartTime = 0.0
    private var requestEndTime = 0.0
    private var callEndTime = 0.0
    private var traceParent = ""

    companion object {
        val FACTORY = object : u.b {
            // Shared by every call made through this factory; numbering starts at 1 and is
            // thread-safe.
            private val counter = AtomicLong(1L)

            override fun a(call: f_2): u {
                val number = counter.getAndIncrement()
                // The call number is zero-padded to four digits, e.g. 7 prints as 0007.
                System.out.printf("%04d %s%n", number, call.a().j())
                return RequestTimingListener(number)
            }
        }
    }

    override fun f(call: f_2) {
        super.f(call)
        callStartTime = System.nanoTime() / 1e9
    }

    override fun t(call: f_2, request: d0) {
        super.t(call, request)
        traceParent = request.d("traceparent")
        requestStartTime = System.nanoTime() / 1e9
    }

    override fun z(call: f_2) {
        super.z(call)
        requestEndTime = System.nanoTime() / 1e9
    }

    override fun y(call: f_2, response: f0) {
        super.y(call, response)

        // Any failure while building or sending the event is logged and never rethrown from the
        // listener.
        try {
            callEndTime = System.nanoTime() / 1e9

            // Unset flags are reported as 0.
            val tasksFlag: Int = AppState.FeatureFlags.tasksFlag.value ?: 0
            val groupsFlag: Int = AppState.FeatureFlags.groupsFlag.value ?: 0

            // With no program details, the tenant flag is reported as false.
            val programDetails: ProgramDetails? = Token.programDetailsLiveData.value

            // Durations are in seconds, each the gap between two of the timestamps above.
            val request = Request(
                call.a().j().toString(),
                requestEndTime - requestStartTime,
                requestStartTime - callStartTime,
                callEndTime - requestEndTime,
                response.p(),
                response.z("x-prilavik-correlationid"),
                traceParent,
                programDetails?.briribexONETenant ?: false,
                tasksFlag,
                groupsFlag
            )

            Analytics.trackEvent(
                Request.EVENT,
                mapOf(
                    *Request::class.memberProperties.map { Pair(it.name, it.get(request).toString()) }.toTypedArray()
                )
            )
        }
        catch (e: Exception){
            AppLogger.logInfo("could not resolve Request event analytics properties", e)
        }
    }

}
