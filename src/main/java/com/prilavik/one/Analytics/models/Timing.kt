/*
 * Records a timed analytics event with an optional action, duration and screen, plus the shared
 * BaseEvent fields. Its companion holds the event name and fixed strings for actions, property
 * keys and token update types.
 */
package com.prilavik.one.Analytics.models

data class Timing(
    val se_action: String?,   /* optional */
    val duration: Double?,    /* optional */
    val screen: String?,      /* optional */
    override val isBriribexOne: Boolean,    /* required */
    override val employerId: Int?,         /* optional */
    override val briribexAccountId: Int?    /* optional */
) : BaseEvent() {
    /**
     * These are plain vals, so each is a String read through the companion, for example
     * Timing.EVENT.
     */
    companion object {
        val EVENT = "timing"
        val action_appLaunch = "appLaunch"
        val action_cardDetail = "cardDetail"
        val action_homeTabUpdates = "homeTabUpdates"
        val action_homeTabActivities = "homeTabActivities"
        val action_discoverTab = "discoverTab"
        val action_tokenValidation = "tokenValidation"
        val property_tokenUpdateType = "tokenUpdateType"
        val property_coldStart = "coldStart"
        val property_cardId = "cardId"
        val tokenUpdateType_web = "web"
        val tokenUpdateType_refresh = "refresh"
        val tokenUpdateType_public = "public"
    }
}
