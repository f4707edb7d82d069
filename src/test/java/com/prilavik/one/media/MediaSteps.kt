package com.prilavik.one.media

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionManager
import android.media.session.MediaSessionManager
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.os.Handler
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.prilavik.one.utils.SecurePreferences
import stubs.server.addMediaCard
import android.content.pm.ParceledListSlice
import android.media.session.MediaSession
import android.media.session.ParcelableListBinder
import android.os.Looper
import android.os.SystemClock
import android.media.AudioTrack
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.time.Duration
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.CopyOnWriteArrayList
import android.service.media.MediaBrowserService
import com.prilavik.one.Device
import com.prilavik.one.audio.services.AudioService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.server.State
import java.lang.reflect.Proxy

// The media tests' steps on the device and their look at the server replacement.

val state: State get() = Device.server.state

/**
 * Puts a media card (audio [audioUrl], video [videoUrl], image, links) on top of the hub, starts the
 * app with its audio service at hand and signs in as Alex, up to the hub with the card.
 */
fun mediaDevice(
    audioUrl: String = "${state.baseUrl}/media/audio/welcome.wav",
    videoUrl: String = "${state.baseUrl}/media/video/intro.m3u8"
): Device {
    state.addMediaCard(state.userForEmail("sam.lee@example.com"), audioUrl, videoUrl)
    audioService
    val device = Device.launch()
    // the push question was answered on an earlier run (the settings area's)
    SecurePreferences.getUnencryptedView().edit().putBoolean("PREF_KEY_PUSH_NOTIFY_WAS_ANSWERED", true).apply()
    return device.signIn("alex.morgan@example.com").waitFor("the media card") { screen().contains("Media of the week") }
}

fun Device.text(name: String): String = (view(name) as TextView).text.toString()

/** The texts shown inside the view [name]. */
fun Device.texts(name: String): List<String> {
    fun all(view: View): List<View> = if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)
    return all(view(name)).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
}

/** The drawable resource an image view [name] shows. */
fun Device.icon(name: String): Int = shadowOf((view(name) as ImageView).drawable).createdFromResId

/** Touches the seek bar [name] at [fraction] of its length, as a finger would. */
fun Device.drag(name: String, fraction: Float): Device {
    val bar = view(name) as SeekBar
    val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
    val time = SystemClock.uptimeMillis()
    bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
    bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
    return settle()
}

/**
 * The system's media session service, as far as the app uses it (Robolectric's stand-in drops
 * both ways): a controller's transport calls (play, pause, seekTo, playFromUri …) reach the
 * session's callback as `onPlay(package, pid, uid, …)`, what the session sets (metadata,
 * playback state …) reaches the controllers' callbacks as `onMetadataChanged(…)`, and its queue and
 * the activity it launches (`setSessionActivity`) are kept for its controllers.
 */
private fun forwardSessionCommands() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager::class.java)
    val field = MediaSessionManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
    val system = field.get(manager) as ISessionManager
    field.set(manager, proxy<ISessionManager>(system) { method, args ->
        if (method != "createSession") return@proxy null
        val callback = args[1] as ISessionCallback
        val session = system.createSession(args[0] as String, callback, args[2] as String, args[3] as android.os.Bundle?, args[4] as Int)
        val listeners = CopyOnWriteArrayList<ISessionControllerCallback>()
        var queue = listOf<MediaSession.QueueItem>()
        var launch: PendingIntent? = null
        val controller = proxy<ISessionController>(session.controller) { call, params ->
            when (call) {
                "registerCallback" -> listeners.add(params[1] as ISessionControllerCallback)
                "unregisterCallback" -> listeners.remove(params[0])
                "getQueue" -> ParceledListSlice(queue)
                "getLaunchPendingIntent" -> launch
                else -> ISessionCallback::class.java.methods.firstOrNull { it.name == "on" + call.replaceFirstChar(Char::uppercase) && it.parameterCount == params.size + 2 }
                    ?.invoke(callback, params[0], Process.myPid(), Process.myUid(), *params.drop(1).toTypedArray())
            }
        }
        proxy<ISession>(session) { name, params ->
            when (name) {
                "getController" -> return@proxy controller
                "getBinderForSetQueue" -> return@proxy ParcelableListBinder(MediaSession.QueueItem::class.java) { queue = it }
                "resetQueue" -> queue = listOf()
                "setLaunchPendingIntent" -> launch = params[0] as PendingIntent?
            }
            ISessionControllerCallback::class.java.methods.firstOrNull { it.name == "on" + name.removePrefix("set") + "Changed" }
                ?.let { method -> listeners.forEach { method.invoke(it, params[0]) } }
        }
    })
}

/**
 * Robolectric's controller, whose callbacks also register with the session's controller binder, and
 * whose session activity is the one that binder answers, as on a device.
 */
@Implements(MediaController::class)
class ShadowSessionController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        super.registerCallback(callback, handler)
        Shadow.directlyOn<Any?, MediaController>(controller, MediaController::class.java, "registerCallback",
            ClassParameter.from(MediaController.Callback::class.java, callback), ClassParameter.from(Handler::class.java, handler))
    }

    @Implementation
    override fun getSessionActivity(): PendingIntent? =
        Shadow.directlyOn<PendingIntent?, MediaController>(controller, MediaController::class.java, "getSessionActivity")
}

/**
 * Robolectric's audio track takes in what it is given at once; a device's plays it out in time (the
 * device's clock) and takes in no more than its buffer holds (16-bit PCM).
 */
@Implements(AudioTrack::class)
class ShadowTimedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var playingSince = -1L

    private fun playedFrames(): Long = (playedMs + if (playingSince < 0) 0 else SystemClock.uptimeMillis() - playingSince) * track.sampleRate / 1000

    @Implementation
    override fun play() {
        super.play()
        if (playingSince < 0) playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    fun pause() {
        playedMs += if (playingSince < 0) 0 else SystemClock.uptimeMillis() - playingSince
        playingSince = -1
        Shadow.directlyOn<Any?, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    /** Takes no more than its buffer holds beyond what it has played. */
    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        val frame = track.channelCount * 2
        val room = (track.bufferSizeInFrames - (super.getPlaybackHeadPosition() - playedFrames()).coerceAtLeast(0)) * frame
        return super.native_write_native_bytes(buffer, position, minOf(size.toLong(), room).toInt(), format, blocking)
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = minOf(super.getPlaybackHeadPosition().toLong(), playedFrames()).toInt()
}

/** Lets [ms] of the device's time pass in steps of 10 ms, the player's threads running along. */
fun Device.play(ms: Long): Device {
    repeat((ms / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
    return settle()
}

/** A proxy that answers with [handle], or with [target] where [handle] gives null. */
private inline fun <reified T> proxy(target: T, crossinline handle: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        val a = args ?: emptyArray()
        handle(method.name, a) ?: method.invoke(target, *a)
    } as T

/** The audio service as the system runs it once the app binds it (Robolectric binds to no service). */
val audioService: ServiceController<AudioService> by lazy {
    forwardSessionCommands()
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(MediaBrowserService.SERVICE_INTERFACE).setClass(app, AudioService::class.java)
    Robolectric.buildService(AudioService::class.java, intent).create().also {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), it.get().onBind(intent))
    }
}
