package com.prilavik.one

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.location.Location
import android.location.LocationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.content.ComponentName
import android.content.ContentResolver
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreProvider
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.time.Duration

/**
 * Plays the device's part for the tests and the README's start command: starts the app from its
 * launcher under Robolectric against the local replacement server, runs the activities that the
 * app starts and finishes, and taps, types, goes back and reads or pictures the screen.
 */
class Device private constructor() {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int, val caller: Entry?)

    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Entry>()
    /** Activities that the app asked the system to open outside itself. */
    val outside = mutableListOf<Intent>()

    val activity: Activity get() = stack.last().controller.get()

    private fun start(intent: Intent, requestCode: Int = -1) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let {
            android.content.ComponentName(it.packageName, it.targetActivity ?: it.name)
        }
        if (component == null || component.packageName != app.packageName) {
            outside += intent
            return
        }
        val info = app.packageManager.getActivityInfo(component, 0)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.targetActivity ?: info.name) as Class<Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().asReversed().forEach { it.controller.pause().stop().destroy() }
            stack.clear()
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) {
            stack.firstOrNull { it.controller.get().javaClass == cls }?.let { existing ->
                stack.last().controller.pause()
                stack.remove(existing)
                stack += existing
                existing.controller.get().intent = intent
                existing.controller.newIntent(intent).resume()
                return
            }
        }
        val caller = stack.lastOrNull()
        caller?.controller?.pause()
        // only the first activity of the task is its root (Robolectric takes each for one)
        stack += Entry(Robolectric.buildActivity(cls, intent).also { shadowOf(it.get()).setIsTaskRoot(caller == null) }.setup(), intent, requestCode, caller)
        caller?.controller?.stop()
    }

    /** Runs the main thread until nothing has happened for [quietMs], following started and finished activities. */
    fun settle(quietMs: Long = 400, timeoutMs: Long = 20000): Device {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.nanoTime() + timeoutMs * 1_000_000
        var quietSince = System.nanoTime()
        while (System.nanoTime() < end) {
            var busy = !looper.isIdle
            looper.idle()
            // Robolectric records each start twice, with and without its request code
            stack.lastOrNull()?.let { top ->
                shadowOf(top.controller.get()).nextStartedActivityForResult?.let {
                    busy = true
                    shadowOf(app).nextStartedActivity
                    start(it.intent, it.requestCode)
                }
            }
            stack.filter { it.controller.get().isFinishing }.forEach { finished ->
                busy = true
                val wasTop = finished === stack.last()
                val result = shadowOf(finished.controller.get())
                stack.remove(finished)
                // As on a device: paused, the one below comes back, then stopped (only what is not yet)
                val state = (finished.controller.get() as androidx.lifecycle.LifecycleOwner).lifecycle.currentState
                if (state == androidx.lifecycle.Lifecycle.State.RESUMED) finished.controller.pause()
                val caller = finished.caller
                if (finished.requestCode >= 0 && caller != null && caller in stack) {
                    shadowOf(caller.controller.get()).receiveResult(finished.intent, result.resultCode, result.resultIntent)
                }
                if (wasTop) stack.lastOrNull()?.controller?.restart()?.resume()
                if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) finished.controller.stop()
                finished.controller.destroy()
            }
            if (busy) quietSince = System.nanoTime()
            quietSince = maxOf(quietSince, server.state.lastActivity)
            if (System.nanoTime() - quietSince > quietMs * 1_000_000) break
            Thread.sleep(20)
        }
        // a pager that moves to its page moves in drawn frames: the device plays them
        if (!closed && shownViews().any { it is ViewPager && !(scroller.get(it) as Scroller).isFinished }) {
            frames()
            return settle(quietMs, timeoutMs)
        }
        return this
    }

    /** Settles until [condition] holds; fails after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 20000, condition: Device.() -> Boolean): Device {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen:\n${screen()}" }
            settle(quietMs = 50, timeoutMs = 500)
        }
        return this
    }

    /** The latest dialog still showing (one closed on top of another leaves that one in front). */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** A popup window on the screen (a card's menu), in front of the rest. */
    private fun popup(): android.widget.PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(popup()?.contentView?.rootView, dialog()?.window?.decorView, activity.window.decorView)

    /** The ids called [name], the app's and the system's (a dialog's buttons). */
    private fun ids(name: String): List<Int> = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }.filter { it != 0 }

    /** Shown, and not on a page of a pager other than the one in front (a pager keeps those alive). */
    private fun visible(view: View): Boolean {
        if (!view.isShown) return false
        var child = view
        var parent = view.parent
        while (parent is View) {
            val params = child.layoutParams
            if (parent is ViewPager && params is ViewPager.LayoutParams && !params.isDecor && pagePosition.getInt(params) != parent.currentItem) return false
            child = parent
            parent = parent.parent
        }
        return true
    }

    private fun all(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)

    /**
     * The visible views with the id [name], or else those showing the text [name], or else the fields
     * with the hint [name], in the order of the screen.
     */
    private fun views(name: String): List<View> {
        val ids = ids(name)
        val shown = shownViews()
        return shown.filter { it.id in ids }.ifEmpty { shown.filter { it is TextView && it.text.toString().equals(name, true) } }
            .ifEmpty { shown.filter { it is EditText && it.hint?.toString().equals(name, true) } }
    }

    /** The views shown on the screen: a popup's, a dialog's and the activity's. */
    fun shownViews(): List<View> = roots().flatMap { all(it) }.filter { visible(it) }

    /** The [index]th (from 1) visible view with the id, text or hint [name]. */
    fun view(name: String, index: Int = 1): View =
        views(name).getOrNull(index - 1) ?: error("no visible view '$name'${if (index > 1) " $index" else ""}; screen:\n${screen()}")

    /** The view that a finger's tap on the view [name] reaches: it, or the nearest clickable view that holds it. */
    fun clickable(name: String, index: Int = 1): View {
        var target: View? = view(name, index)
        while (target != null && !target.isClickable && !target.isLongClickable) target = target.parent as? View
        return checkNotNull(target) { "nothing to tap at '$name'; screen:\n${screen()}" }
    }

    /** Taps the view [name] as a finger does: the nearest clickable view takes it, unless it is disabled. */
    fun tap(name: String, index: Int = 1): Device {
        clickable(name, index).takeIf { it.isEnabled }?.performClick()
        return settle()
    }

    /** Touches the view [name] at the centre of its part on the screen, as a finger does: down and up on the window, which touch listeners see. */
    fun touch(name: String, index: Int = 1): Device {
        frames()
        val view = view(name, index)
        val area = onScreen(view, name)
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0))
        return settle()
    }

    /** The part of [view] on the screen, in its window's coordinates. */
    private fun onScreen(view: View, name: String): Rect =
        Rect().takeIf { view.getGlobalVisibleRect(it) } ?: error("'$name' is not on the screen; screen:\n${screen()}")

    /** Types [text] into the field [name] (its id, text or hint), or into the first field after the label [name]; a disabled field takes none. */
    fun type(name: String, text: String): Device {
        val named = view(name)
        val field = named as? EditText ?: shownViews().let { it.drop(it.indexOf(named)) }.firstOrNull { it is EditText } ?: error("no field at '$name'")
        if (field.isEnabled) (field as EditText).setText(text)
        return settle()
    }

    /** Presses the keyboard's action key (search, go, done …) on the field [name]. */
    fun enter(name: String): Device {
        val field = view(name) as EditText
        field.onEditorAction((field.imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it != EditorInfo.IME_ACTION_UNSPECIFIED } ?: EditorInfo.IME_ACTION_DONE)
        return settle()
    }

    /** The back key: it closes a popup, cancels a dialog that lets itself be cancelled, or goes back a screen. */
    fun back(): Device {
        popup()?.let { it.dismiss(); return settle() }
        dialog()?.let { it.onBackPressed(); return settle() }
        activity.onBackPressed()
        return settle()
    }

    /** True once the app's last screen has closed. */
    val closed: Boolean get() = stack.isEmpty()

    /**
     * Pulls the list in the swipe-refresh layout [name] (or the one on the screen) down with a finger
     * until the spinner shows. The spinner's slide into place is a view animation that ends on a drawn
     * frame, and Robolectric draws none, so its end is played here: the layout tells its refresh
     * listener, as it then does.
     */
    fun pull(name: String? = null): Device {
        val layout = (if (name != null) view(name) else shownViews().first { it is SwipeRefreshLayout }) as SwipeRefreshLayout
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) =
            MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, layout.width / 2f, y, 0).also { layout.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 1f)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 1f + step * layout.height / 10f)
        touch(MotionEvent.ACTION_UP, layout.height.toFloat())
        check(layout.isRefreshing) { "the pull did not start a refresh" }
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
        return settle()
    }

    /**
     * Swipes a finger across the view [name] (or the screen) towards [direction] (left, right, up,
     * down): a pager pages, a list scrolls.
     */
    fun swipe(name: String?, direction: String): Device {
        frames()
        val view = if (name != null) view(name) else activity.findViewById(android.R.id.content)
        val area = onScreen(view, name ?: "the screen")
        val (dx, dy) = when (direction) { "left" -> -1 to 0; "right" -> 1 to 0; "up" -> 0 to -1; "down" -> 0 to 1; else -> error("no direction '$direction'") }
        // down on the view near its edge behind the direction, across most of the screen
        val startX = if (dx == 0) area.exactCenterX() else if (dx < 0) area.right - area.width() / 10f else area.left + area.width() / 10f
        val startY = if (dy == 0) area.exactCenterY() else if (dy < 0) area.bottom - area.height() / 10f else area.top + area.height() / 10f
        val endX = (startX + dx * 0.8f * view.rootView.width).coerceIn(1f, view.rootView.width - 1f)
        val endY = (startY + dy * 0.8f * view.rootView.height).coerceIn(1f, view.rootView.height - 1f)
        val time = SystemClock.uptimeMillis()
        // a drag that stops before the finger lifts: no fling
        for (step in 0..12) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 12 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val at = minOf(step, 10) / 10f
            val event = MotionEvent.obtain(time, time + minOf(step, 10) * 20 + if (step > 10) 300 else 0, action, startX + at * (endX - startX), startY + at * (endY - startY), 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        pass(1000)
        frames()
        return this
    }

    /**
     * Robolectric draws no frames, and views that scroll by themselves (a pager moving to its page, a
     * list's fling) move in the frames drawn (`computeScroll`): the device plays them, by its clock,
     * until nothing moves and each pager is on its page.
     */
    private fun frames() {
        repeat(200) {
            val views = shownViews()
            val before = views.map { it.scrollX to it.scrollY }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            views.forEach { it.computeScroll() }
            if (views.map { it.scrollX to it.scrollY } == before && views.none { it is ViewPager && !(scroller.get(it) as Scroller).isFinished }) return
        }
    }

    /** Picks the item [item] (its text) in the spinner [name], as a finger does in its open dropdown. */
    fun select(name: String, item: String): Device {
        var spinner = view(name)
        while (spinner !is AdapterView<*>) spinner = spinner.parent as View
        val adapter = spinner.adapter
        val position = (0 until adapter.count).firstOrNull { i ->
            adapter.getItem(i)?.toString().equals(item, true) ||
                all(adapter.getView(i, null, spinner)).any { it is TextView && it.text.toString().equals(item, true) }
        } ?: error("no item '$item' in '$name'")
        popup()?.dismiss()
        if (spinner.isEnabled) spinner.setSelection(position)
        return settle()
    }

    /** Leaves the app for the home screen and, after [seconds] of the device's clock, comes back. */
    fun away(seconds: Long): Device {
        val top = stack.last().controller
        top.pause().stop()
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        top.restart().resume()
        return settle()
    }

    /** Turns the device: the top activity is rebuilt from its saved state, as on a configuration change. */
    fun rotate(): Device {
        stack.last().controller.recreate()
        return settle()
    }

    fun menu(name: String): Device {
        shadowOf(activity).clickMenuItem(ids(name).firstOrNull() ?: 0)
        return settle()
    }

    /** The number of toasts shown before the last step began: [screen] shows those after it. */
    var toastsBefore = 0

    /** The texts on the screen: the activity, its dialog and the latest toast that the last step brought. */
    fun screen(): String = buildString {
        appendLine("[${activity.javaClass.simpleName}]")
        for (root in roots().reversed()) {
            all(root).filter { it is TextView && visible(it) }.forEach {
                val tv = it as TextView
                val name = if (tv.id > 0) runCatching { app.resources.getResourceEntryName(tv.id) }.getOrNull() else null
                val text = tv.text.toString().ifEmpty { if (tv is EditText) "(${tv.hint ?: ""})" else "" }
                if (text.isNotBlank()) appendLine("${name ?: "-"}: $text")
            }
        }
        if (ShadowToast.shownToastCount() > toastsBefore) appendLine("toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Signs in from the login form with [email] as a new user does, up to the main screen: the sign-in
     * page, then as the app asks, the terms (accepted), a PIN ([PIN], confirmed) and the fingerprint
     * offer (skipped; the device has an enrolled fingerprint reader).
     */
    fun signIn(email: String): Device = signIn(email, enableFingerprint = false)

    /** As [signIn], with the fingerprint offer accepted when [enableFingerprint]. */
    fun signIn(email: String, enableFingerprint: Boolean): Device {
        fingerprintReader()
        type("email_login", email)
        tap("terms_of_service_checkbox")
        tap("privacy_statement_checkbox")
        tap("login_button")
        waitFor("the sign-in page") { roots().flatMap { all(it) }.any { it is WebView } }
        signIn()
        val main = com.prilavik.one.main.view.ui.MainActivity::class.java
        waitFor("the terms, the PIN or the main screen") { main.isInstance(activity) || shows("accept") || shows("first_digit") }
        if (shows("accept")) tap("accept_checkedtextview").tap("accept").waitFor("the PIN or the main screen") { main.isInstance(activity) || shows("first_digit") }
        if (shows("first_digit")) {
            enterPin(PIN).waitFor("the PIN confirmation") { shows("pin_confirm") }
            enterPin(PIN).waitFor("the fingerprint offer") { grantPermissions(); shows("button_skip") }
            tap(if (enableFingerprint) "button_enable" else "button_skip")
        }
        return waitFor("the main screen") { main.isInstance(activity) }
    }

    /** True while a view with the id or text [name] is visible. */
    fun shows(name: String): Boolean {
        val ids = ids(name)
        return shownViews().any { it.id in ids || (it is TextView && it.text.toString().equals(name, true)) }
    }

    /** Types [pin] on the PIN screen (the four boxes of a new PIN, or the confirmation field) and takes a moment. */
    fun enterPin(pin: String): Device {
        if (shows("first_digit")) listOf("first_digit", "second_digit", "third_digit", "fourth_digit").forEachIndexed { i, box -> type(box, pin.substring(i, i + 1)) }
        else type("pin_confirm", pin)
        return pass(1000)
    }

    /** Lets [ms] of the device's clock pass (animations, delayed steps) with the app in front. */
    fun pass(ms: Long): Device {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return settle()
    }

    /**
     * Lets [seconds] pass with the app in front, of the device's clock and of real time (the
     * replacement's tokens age in real time), in steps of 10 ms with the app's threads running along.
     */
    fun idle(seconds: Long): Device {
        repeat((seconds * 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return settle()
    }

    /** Takes the device off the network (and the server out of reach) or back on, as the system tells the app. */
    fun network(on: Boolean): Device {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val info = if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        if (on) server.start() else server.stop()
        shadowOf(manager).setActiveNetworkInfo(info)
        val network = ShadowNetwork.newInstance(1)
        shadowOf(manager).networkCallbacks.forEach { if (on) it.onAvailable(network) else it.onLost(network) }
        return settle()
    }

    /** Installs an app of another package, called [name], whose screen takes what [filter] matches. */
    fun install(name: String, filter: IntentFilter): Device {
        val component = ComponentName("com.example.$name", "com.example.$name.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        return this
    }

    /** Installs a phone's usual apps: mail, a dialer, a messenger to share with and a camera. */
    fun installApps(): Device = install("mail", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("mailto") })
        .install("mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        .install("mail", IntentFilter(Intent.ACTION_SEND).apply { addDataType("message/rfc822"); addDataType("text/html") })
        .install("dialer", IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        .install("messenger", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain"); addDataType("image/*") })
        .install("camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE))

    /**
     * The gallery or the camera that the app's pending picture request opened hands back the picture
     * [file]: the gallery its address, the camera into the place the app gave it.
     */
    fun pick(file: File): Device {
        val request = outside.lastOrNull { it.action == Intent.ACTION_PICK || it.action == MediaStore.ACTION_IMAGE_CAPTURE } ?: error("no picture was asked for")
        outside.remove(request)
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (output != null) app.contentResolver.openOutputStream(output)!!.use { file.inputStream().copyTo(it) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, if (output != null) null else Intent().setData(Uri.fromFile(file)))
        return settle()
    }

    /** Gives the device a fingerprint reader with a finger enrolled. */
    fun fingerprintReader(): Device {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        return this
    }

    /** Answers the top screen's pending permission request as granted (as the system does for normal permissions). */
    fun grantPermissions(): Device {
        val request = shadowOf(activity).lastRequestedPermission ?: return this
        if (request.requestedPermissions.all { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return this
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        outside.removeAll { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return settle()
    }

    /** A finger on the reader: recognised or not; false when nothing listens for it. */
    fun finger(ok: Boolean): Boolean = FingerprintAuthHelper.reportTouch(ok).also { settle() }

    fun picture(file: File): Device {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return this
    }

    /**
     * Plays the sign-in page's script: reads the token JSON that the replacement's page embeds and
     * hands it to the page's JavaScript interface, as `window.external.notify` would.
     */
    fun signIn(): Device {
        val webView = roots().flatMap { all(it) }.first { it is WebView } as WebView
        val page = URL(shadowOf(webView).lastLoadedUrl).readText()
        shadowOf(webView).webViewClient?.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        val json = page.substringAfter("<script id=\"token\" type=\"application/json\">").substringBefore("</script>")
        val bridge = shadowOf(webView).getJavascriptInterface("external")
        bridge.javaClass.getMethod("notify", String::class.java).invoke(bridge, json)
        return settle()
    }

    companion object {
        private val scroller = ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }
        private val pagePosition = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }

        /** The replacement server, on the port of the system property `stub.port` (8443 by default). */
        /** The PIN that [signIn] registers. */
        const val PIN = "1234"

        /** The device's place, which its location gives. */
        const val LATITUDE = 52.5163
        const val LONGITUDE = 13.3777

        val server: StubServer by lazy { StubServer(Integer.getInteger("stub.port", 8443)).apply { start() } }

        /**
         * Readies what the application needs before it is created: the server and a key store
         * (Robolectric has no AndroidKeyStore). Called from a class-level setup.
         */
        fun prepare() {
            server
            AndroidKeyStoreProvider.install()
        }

        /** Starts the app from the launcher entry of its manifest, set to the replacement server. */
        fun launch(): Device {
            val device = Device()
            // The system creates the manifest's content providers as the process starts (Firebase
            // sets itself up in one); Robolectric creates them only when first asked for
            device.app.packageManager.getPackageInfo(device.app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
            // a device's clock shows the date (Robolectric's starts in 1970; DateUtils.isToday and ICU read it)
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
            // the phone knows where it is: location on, and one place that its GPS found
            shadowOf(device.app.getSystemService(LocationManager::class.java)).apply {
                setLocationEnabled(true)
                setProviderEnabled(LocationManager.GPS_PROVIDER, true)
                simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = LATITUDE
                    longitude = LONGITUDE
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
            // a finger on the screen: taps give views no focus, as on a phone
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            PrilavikOne.setPrilavikUrl(server.baseUrl)
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(device.app.packageName)
            device.start(launcher)
            return device.settle()
        }
    }
}

/** Whether the picture [data] (PNG or JPEG, which shifts colours a little) is red at its centre. */
fun isRed(data: ByteArray): Boolean {
    val picture = BitmapFactory.decodeByteArray(data, 0, data.size)
    val centre = picture.getPixel(picture.width / 2, picture.height / 2)
    return Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60
}

/**
 * The system's media store reads a picture's own pixels from its content, which the gallery or the
 * camera handed back (Robolectric's hands back a blank picture of its own).
 */
@Implements(MediaStore.Images.Media::class)
class ShadowPictureMedia {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap? = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * Base of the tests: each runs the app under Robolectric against the server replacement. Each test
 * class runs in a JVM of its own, as one run of the app's process: the app is created when a test
 * first needs it (`Device.launch`), and its singletons live on into the class's next test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPictureMedia::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
abstract class AppTest {
    /** TrustKit is set up once a process; here each test method creates the application anew. */
    @Before
    fun forgetTrustKit() {
        TrustKit::class.java.getDeclaredField("trustKitInstance").apply { isAccessible = true }.set(null, null)
        TrustManagerBuilder::class.java.getDeclaredField("baselineTrustManager").apply { isAccessible = true }.set(null, null)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun prepareDevice() = Device.prepare()
    }
}
