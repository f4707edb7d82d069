package com.prilavik.one.common

import android.net.Uri
import androidx.lifecycle.LiveData

interface ITenantSettings {
    fun refresh(force: Boolean = false)
    fun getTenantStatusLiveData(): LiveData<String?>

    fun getTenantDashboardUrl(): String
    fun getTenantName(): String?

    /**
     * Every domain is optional and defaults to null.
     */
    data class ApprovedDomains(
        val briribexClassicApis: Uri? = null,
        val briribexONEGateway: Uri? = null,
        val briribexOneBase : Uri?=null,
        )

    /** Settings für einen einzelnen Tab (hidden, customName). */
    data class TabSetting(
        val hidden: Boolean = false,
        val customName: String? = null,
    )

    /** Settings aller Tabs. Default = kein Setting je Tab. */
    data class TabSettings(
        val hub: TabSetting? = null,
        val discoverActivities: TabSetting? = null,
        val tasks: TabSetting? = null,
        val chat: TabSetting? = null,
        val notifications: TabSetting? = null,
        val apps: TabSetting? = null,
    ) {
        /** Sichtbarkeit des Discover Tabs; nur sichtbar, wenn gesetzt und nicht versteckt. */
        val discoverIsVisible: Boolean = discoverActivities?.hidden == false

        /** Anzahl sichtbarer Tabs; Tasks zählt nur mit, wenn Discover nicht sichtbar ist. */
        val visibleCount: Int = run {
            var count = 0
            // A null setting counts as visible here, unlike Discover, which needs an explicit
            // hidden=false.
            if (hub?.hidden != true) count++
            @Suppress("UnnecessaryVariable")
            val discoverCount = if (discoverIsVisible) 1 else 0
            // Discover and Tasks share one slot: Tasks counts only while Discover is not visible.
            // Example: all settings null gives 5; Discover with hidden=false still gives 5.
            val tasksCount = if (discoverIsVisible) 0 else {
                if (tasks?.hidden != true) 1 else 0
            }
            count += discoverCount + tasksCount
            if (chat?.hidden != true) count++
            if (notifications?.hidden != true) count++
            if (apps?.hidden != true) count++
            count
        }

        /** Ob mindestens ein Tab sichtbar ist. */
        val anyVisible: Boolean = visibleCount > 0
    }

}
