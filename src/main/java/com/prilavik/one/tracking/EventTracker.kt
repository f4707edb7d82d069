/*
 * Sends product analytics through App Center. Each method asks the injected helper to build event
 * data from a screen name, an action name and a value. It then tracks that data under the single
 * event name ProductEvent. Actions on the employer search and program code screens are told apart
 * only by those strings.
 */
package com.prilavik.one.tracking

import com.microsoft.appcenter.analytics.Analytics

/**
 * The helper's type is written in full because it shares this class's simple name.
 */
class EventTracker (private val analyticsService: com.prilavik.one.utils.EventTracker) {
    private val eventName = "ProductEvent"
    private val searchScreen = "EmployerSearch"
    private val programCodeScreen = "ProgramCode"

    fun trackEmployerButtonTap() {
        // An empty value is passed where the tap carries no data.
        val eventData = analyticsService.buildEventData(programCodeScreen,"EmployerButtonTap","")
        Analytics.trackEvent(eventName, eventData) }

    fun trackHelpTap() {
        val eventData = analyticsService.buildEventData(searchScreen,"HelpTap","")
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackEmployerNameTap(employerString: String) {
        val eventData = analyticsService.buildEventData(searchScreen,"EmployerNameTap", employerString)
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackKeyboardTap(key: String) {
        val eventData = analyticsService.buildEventData(searchScreen,"KeyboardTap",key)
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackProgramCodeButtonTap() {
        val eventData = analyticsService.buildEventData(searchScreen,"ProgramCodeButtonTap",
            "")
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackProgramCodeHelpTap() {
        val eventData = analyticsService.buildEventData(programCodeScreen,"HelpTap","")
        Analytics.trackEvent(eventName, eventData)
    }

    /**
     * The program code goes into the event data as given; the invalid, submit and valid events
     * differ only in the action string.
     */
    fun trackCodeInvalid(programCode: String) {
        val eventData = analyticsService.buildEventData(programCodeScreen,"codeInvalid",programCode)
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackCodeSubmit(programCode: String) {
        val eventData = analyticsService.buildEventData(programCodeScreen,"codeSubmit",programCode)
        Analytics.trackEvent(eventName, eventData)
    }

    fun trackCodeValid(programCode: String) {
        val eventData = analyticsService.buildEventData(programCodeScreen,"codeValid",programCode)
        Analytics.trackEvent(eventName, eventData)
    }
}
