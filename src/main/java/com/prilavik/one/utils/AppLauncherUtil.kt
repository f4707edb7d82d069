/*
 * Switches the app's launcher entry between two activity aliases of LoginActivity by enabling one
 * component and disabling the other through PackageManager. One alias is suffixed with the
 * resolver's corp key and the other with the fixed "te" suffix. showChangeIconDialog uses
 * isLauncherAliasEnabled to see which alias is active, fills in the dialog's from/to icons and
 * picks the old and new suffixes, then on confirmation passes them to changeIconAlias.
 * changeIconAlias shows a second notice and only flips the components in that notice's OK
 * callback. Both methods share the PREF_KEY_NOTIFIED_CHANGE_ICON flag in the unencrypted
 * preferences, which holds back later prompts unless isCustom is set.
 */
package com.prilavik.one.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.prilavik.one.audio.services.AppResourceResolver
import com.prilavik.one.common.messages.MessageQueue
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.mytemobile.R

class AppLauncherUtil {

    /**
     * Shows a notice; once confirmed, enables the launcher alias for the new suffix,
     * disables the current one and closes the activity.
     **/
    private fun changeIconAlias(context: Context, currentPackageSuffix: String, newPackageSuffix: String) {

        AppLogger.logError("AppLauncherUtil: App icon change started", null, "AppLauncherUtil")

        // Read before the alert so the OK callback can capture it and record the flag later.
        val sharedPref: SharedPreferences = SecurePreferences.getUnencryptedView()

        AppLogger.logError("AppLauncherUtil: Status before start: PackageSuffix: $newPackageSuffix", null, "AppLauncherUtil")

        // Failures while queuing the alert are logged instead of thrown.
        try {
            AppLogger.logError("AppLauncherUtil: Displaying alert", null, "AppLauncherUtil")

            MessageQueue.showAlertRes(
                R.string.program_code_icon_updated_title,
                R.string.appIcon__notify_app_close,
                R.string.program_code_icon_updated_ok,
                {
                    val editor = sharedPref.edit()
                    // Setting the flag before the switch keeps the automatic prompt in
                    // showChangeIconDialog from appearing again.
                    editor.putBoolean("PREF_KEY_NOTIFIED_CHANGE_ICON", true)
                    editor.apply()
                    AppLogger.logError("AppLauncherUtil: User has seen the icon alert and pressed Got it button", null, "AppLauncherUtil")
                    // Component names are "com.prilavik.one.login.view.ui.LoginActivity_" plus a
                    // suffix, so "te" gives LoginActivity_te. The new alias is enabled before the
                    // old one is disabled, so one launcher entry stays enabled throughout.
                    // DONT_KILL_APP keeps the process alive while the components change.
                    context.packageManager.setComponentEnabledSetting(ComponentName(context, "com.prilavik.one.login.view.ui.LoginActivity" + "_" + newPackageSuffix), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    context.packageManager.setComponentEnabledSetting(ComponentName(context, "com.prilavik.one.login.view.ui.LoginActivity" + "_" + currentPackageSuffix), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                    AppLogger.logError("AppLauncherUtil: Old icon removed from the menu, OldPackageSuffix: $currentPackageSuffix", null, "AppLauncherUtil")
                    // The context is then finished as an Activity, so callers must pass an
                    // Activity context.
                    AppLogger.logError("AppLauncherUtil: Old icon removed closing app", null, "AppLauncherUtil")

                    (context as Activity).finish()

                }
            )
        } catch (e: Exception) {
            AppLogger.logInfo("AppLauncherUtil: couldn't change app alias", e)
        }
        AppLogger.logError("AppLauncherUtil: Alert not displayed, Icon already changed", null, "AppLauncherUtil")
    }

    /**
     *  Asks the user to toggle the Icon to default or custom icon
     **/
    fun showChangeIconDialog(context: Context,isCustom:Boolean=false,onResult: ((isCustom: Boolean) -> Unit)? = null) {
        // Icon switching is offered only in the "one" build
        if ("te" != "one")
            return

        // Same preferences view that changeIconAlias writes, so both read and write the same
        // notified flag.
        val sharedPref = SecurePreferences.getUnencryptedView()
        // Stays false until the user confirms the final notice or cancels a non-custom prompt.
        val isNotifiedChangeIcon = sharedPref.getBoolean("PREF_KEY_NOTIFIED_CHANGE_ICON", false)
        var newPackageSuffix = ""
        var oldPackageSuffix = ""

        AppLogger.logError("AppLauncherUtil: Asking user to change icon", null, "AppLauncherUtil")

        // True when the corp-key alias is enabled, so the dialog offers a switch back to the
        // default mipmap icon.
        val isToDefault = isLauncherAliasEnabled(context)
        var description = ""
        // With no corp key there is no custom alias to switch to, so no dialog is shown.
        val corpKey = AppResourceResolver.getCorpKey() ?: return
        val dialogLayout = LayoutInflater.from(context).inflate(R.layout.alert_programcode_icon_changed, null) as View
        var dialogDescription = ""
        when {
            isToDefault -> {
                dialogLayout.findViewById<ImageView?>(R.id.from_icon)
                    ?.setImageResource(AppResourceResolver.getLauncherIconResId())
                dialogLayout.findViewById<ImageView?>(R.id.to_icon)
                    ?.setImageResource(R.mipmap.ic_launcher)
                // Example: corp key "abc" with LoginActivity_abc enabled gives old suffix "abc"
                // and new suffix "te".
                oldPackageSuffix = corpKey
                newPackageSuffix = "te"
                description = context.getString(R.string.appIcon__dialog_description_to_default)
                dialogDescription = description
            }
            else -> {
                dialogLayout.findViewById<ImageView?>(R.id.from_icon)
                    ?.setImageResource(R.mipmap.ic_launcher)
                dialogLayout.findViewById<ImageView?>(R.id.to_icon)
                    ?.setImageResource(AppResourceResolver.getLauncherIconResId())
                oldPackageSuffix = "te"
                newPackageSuffix = corpKey
                // An explicit custom request shows only the description. Otherwise the hint is
                // appended after ".\n\n".
                dialogDescription = if (isCustom) context.getString(R.string.appIcon__dialog_description_to_custom)
                else
                    context.getString(R.string.appIcon__dialog_description_to_custom) + ".\n\n" + context.getString(R.string.appIcon__dialog_description_hint)
            }
        }

        // The flag holds back only automatic prompts. A call with isCustom always shows the
        // dialog.
        if (!isNotifiedChangeIcon || isCustom)
            MessageQueue.showAlert(
                context.getString(R.string.program_code_icon_updated_title),
                dialogDescription,
                context.getString(R.string.appIcon__dialog_change),
                {
                    // onResult runs right away with the target state, true when moving to the
                    // corp-key icon. The components only change later, after the user confirms the
                    // notice in changeIconAlias.
                    changeIconAlias(context, oldPackageSuffix, newPackageSuffix)
                    onResult?.let { it(!isToDefault) }
                },
                context.getString(R.string.appIcon__dialog_cancel),
                {
                    // Cancelling an automatic prompt stops it from coming back. Cancelling an
                    // explicit request leaves the flag unchanged.
                    if (!isCustom) {
                        val editor = sharedPref.edit()
                        editor.putBoolean("PREF_KEY_NOTIFIED_CHANGE_ICON", true)
                        editor.apply()
                    }
                    // On cancel the current state is reported, so true means the corp-key alias
                    // stays enabled.
                    onResult?.let { it(isToDefault) }
                }, view = dialogLayout
            )
    }

    /**
     * Only checks that a corp key exists, not which alias is currently enabled.
     */
    fun hasCustomIcon():Boolean{
        return AppResourceResolver.getCorpKey()!=null
    }

    /**
     * Verifies that app has launcher with specified program code
     **/
    fun isLauncherAliasEnabled(context: Context): Boolean {
        // String concatenation turns a null corp key into the suffix "null".
        val component = "com.prilavik.one.login.view.ui.LoginActivity" + "_" + AppResourceResolver.getCorpKey()
        try {
            // Only an explicit ENABLED state counts. An alias left at
            // COMPONENT_ENABLED_STATE_DEFAULT reads as false even if its manifest enables it.
            return context.packageManager.getComponentEnabledSetting(ComponentName(context, component)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } catch (e: Exception) {
            // PackageManager throws for a component that does not exist, and that case is reported
            // as not enabled.
            AppLogger.logError("AppLauncherUtil: launcher icon for $component is not present", null, "AppLauncherUtil")
            return false
        }
    }
}
