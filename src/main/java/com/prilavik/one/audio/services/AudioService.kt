/*
 * Runs background audio playback as a media browser service: an ExoPlayer wrapped in
 * AudioFocusPlayer is attached to a MediaSessionCompat through MediaSessionConnector, which turns
 * session commands into player calls and player changes into session state. A controller on the
 * service's own session feeds each playback state into MediaControllerCallback. That callback
 * builds the now-playing notification, registers the noisy receiver, moves the service into and
 * out of the foreground and, while playing, republishes the position every 500 ms. onCreate must
 * run before any callback, since it sets the lateinit session, controller, receiver and
 * notification manager.
 */
package com.prilavik.one.audio.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.AudioAttributesCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

import com.prilavik.one.login.view.ui.LoginActivity
import com.prilavik.one.media.player.focus.AudioFocusPlayer
import com.prilavik.one.mytemobile.R

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.DefaultRenderersFactory

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Used both to look up or create the channel and to build the notification, so the two must match;
 * on API 26 and above the channel is created on the first state other than NONE.
 */
private const val NOW_PLAYING_CHANNEL = "com.prilavik.one.NOW_PLAYING_CHANNEL"
/**
 * The same id goes to startForeground and to notify, so the foreground notification and the one
 * posted after leaving the foreground replace each other instead of stacking.
 */
private const val NOW_PLAYING_NOTIFICATION = 55784

/**
 * Clients connect through the published session token and send transport or prepare commands,
 * which the connector routes to the player and the preparer.
 */
class AudioService : MediaBrowserServiceCompat() {

    /**
     * Every client gets the same root whatever its package or uid; returning null here would
     * refuse the connection.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return BrowserRoot("empty_root_id", null)
    }

    /**
     * Answers any parentId with one playable item whose only field is a media id made from a new
     * random integer, so each load returns a different id and no title or URI.
     */
    override fun onLoadChildren(parentId: String,
                       result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {

        val mediaData = MediaDescriptionCompat.Builder().apply {
            setMediaId(Random().nextInt().toString())
        }.build()
        val mediaItem = MediaBrowserCompat.MediaItem(mediaData, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        result.sendResult(mutableListOf(mediaItem))
    }

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * Set when startForeground is called, so the non-playing branch runs stopForeground and the
     * notification update only once for each foreground period.
     */
    private var isForeground = false
    private lateinit var sessionController: MediaControllerCompat
    /**
     * Null means no position loop is running; this check keeps a second PLAYING state from
     * starting another loop.
     */
    private var playbackJob: Job? = null
    /**
     * Lazy so getSystemService runs only once the service context is attached, not while the
     * service is being constructed.
     */
    private val platformNotificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * These actions send media-button intents that MediaButtonReceiver passes on to the session,
     * so notification taps take the same path as hardware buttons.
     */
    private val playAction: NotificationCompat.Action by lazy {
        NotificationCompat.Action(R.drawable.exo_controls_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this@AudioService, PlaybackStateCompat.ACTION_PLAY))
    }

    private val pauseAction: NotificationCompat.Action by lazy {
        NotificationCompat.Action(R.drawable.exo_controls_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this@AudioService, PlaybackStateCompat.ACTION_PAUSE))
    }

    /**
     * Sent by the MediaStyle cancel button, so dismissing the notification arrives at the session
     * as a stop command.
     */
    private val stopIntent: PendingIntent by lazy {
        MediaButtonReceiver.buildMediaButtonPendingIntent(this@AudioService, PlaybackStateCompat.ACTION_STOP)
    }

    /**
     * Given to AudioFocusPlayer, describing this playback as music for audio focus requests.
     */
    private val audioAttributes: AudioAttributesCompat = AudioAttributesCompat.Builder().apply {
        setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
        setUsage(AudioAttributesCompat.USAGE_MEDIA)
    }.build()

    /**
     * Created on first use, which is in onCreate when UriPlaybackPreparer receives it; the
     * PlayerEventListener added here holds the same wrapper it listens to.
     */
    private val player: ExoPlayer by lazy {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        AudioFocusPlayer(audioAttributes,
                audioManager,
                SimpleExoPlayer.Builder(this, DefaultRenderersFactory(this)).build()).also { audioPlayer ->
            audioPlayer.addListener(PlayerEventListener(audioPlayer))
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Create a MediaSessionCompat
        mediaSession = MediaSessionCompat(this, "MusicService").apply {
           // Tapping the session activity opens LoginActivity; FLAG_IMMUTABLE keeps the intent
           // unchangeable, which newer Android versions require for PendingIntents.
           val activityIntent = PendingIntent.getActivity(
                    this@AudioService,
                    0,
                    Intent(this@AudioService, LoginActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE)

            setSessionActivity(activityIntent)
            // Media buttons and controllers only reach an active session.
            isActive = true
        }

        // Publishing the token lets browser clients build their own controllers against this
        // session.
        sessionToken = mediaSession.sessionToken

        // Listens to this service's own session; its callback drives the notification, the noisy
        // receiver and the foreground state. Kept, as a controller's callbacks are only weakly held.
        sessionController = MediaControllerCompat(this, mediaSession).also { mediaController ->
            mediaController.registerCallback(MediaControllerCallback())
        }

        notificationManager = NotificationManagerCompat.from(this)

        // The receiver builds its own controller on this token, so its pause passes through the
        // session like any other command.
        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)
        val mediaSessionConnector = MediaSessionConnector(mediaSession)

        // Every HTTP request made for playback carries this user agent string.
        val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(
                Util.getUserAgent(this, "ExampleAudioApp"))

        val uPlaybackPreparer = UriPlaybackPreparer(player, dataSourceFactory)
        // ExoPlayer will manage the MediaSession for us.
        mediaSessionConnector.setPlayer(player)
        // Prepare commands sent to the session are handed to this preparer, which loads media into
        // the player.
        mediaSessionConnector.setPlaybackPreparer(uPlaybackPreparer)

        // Builds the session queue from the player's timeline, one entry per window.
        mediaSessionConnector.setQueueNavigator(WindowTagQueueNavigator(mediaSession))
    }

    /**
     * The job is cancelled first so the loop cannot set state on a released session or read a
     * released player.
     */
    override fun onDestroy() {
        playbackJob?.cancel()
        playbackJob = null
        // Does nothing if the receiver was never registered, such as when playback never started.
        becomingNoisyReceiver.unregister()

        mediaSession.apply {
            isActive = false
            release()
        }

        player.release()
    }

    /**
     * Removing the app's task also asks the service to stop.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    /**
     * Class to receive callbacks about state changes to the [MediaSessionCompat]. In response
     * to those callbacks, this class:
     *
     * - Build/update the service's notification.
     * - Register/unregister a broadcast receiver for [AudioManager.ACTION_AUDIO_BECOMING_NOISY].
     * - Calls [startForeground] and [stopForeground].
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        /**
         * Called when the playback state changes.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state is ignored.
            state?.let {
                val playbackState = it.state

                // States carrying the ByMe extra are the ones this service republishes from the
                // loop below; skipping them keeps each 500 ms update from rebuilding the
                // notification or calling startForeground again.
                if (it.extras?.containsKey("ByMe") == true) {
                    return
                }

                // A notification is built for every state except STATE_NONE; NONE yields null,
                // which the else branch below turns into removal of the notification.
                val mediaNotification: Notification? = if(playbackState != PlaybackStateCompat.STATE_NONE) {
                    // The channel is created only on API 26 and above, and only when it does not
                    // exist yet.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && platformNotificationManager.getNotificationChannel(NOW_PLAYING_CHANNEL) == null) {
                        // Create the notification channel if needed
                        NotificationChannel(NOW_PLAYING_CHANNEL, getString(R.string.audio_notification_channel_name), NotificationManager.IMPORTANCE_LOW).apply {
                            this.description = getString(R.string.audio_notification_channel_description)
                            platformNotificationManager.createNotificationChannel(this)
                        }
                    }

                    // This controller is used only to read sessionActivity, which is the
                    // LoginActivity intent set in onCreate.
                    val controller = MediaControllerCompat(this@AudioService, mediaSession.sessionToken)

                    // The type argument picks the standard apply over the style's own apply(builder).
                    val style = MediaStyle().apply<MediaStyle> {
                        // Attach the session token
                        setCancelButtonIntent(stopIntent)
                        setMediaSession(mediaSession.sessionToken)
                        // Index 0 is the single play or pause action added below, so the compact
                        // view shows that one button.
                        setShowActionsInCompactView(0)
                        setShowCancelButton(true)
                    }

                    NotificationCompat.Builder(this@AudioService, NOW_PLAYING_CHANNEL).apply {
                        // Add the buttons
                        val isPlaying = it.state == PlaybackStateCompat.STATE_BUFFERING || it.state == PlaybackStateCompat.STATE_PLAYING
                        addAction(if (isPlaying) pauseAction else playAction)
                        setContentIntent(controller.sessionActivity)
                        setContentTitle(getString(R.string.audio_notification_title, getString(AppResourceResolver.getAppNameResId())))
                        setLargeIcon(BitmapFactory.decodeResource(resources, AppResourceResolver.getLauncherIconResId()))
                        // Only the first post alerts the user; later posts under the same id
                        // update silently.
                        setOnlyAlertOnce(true)
                        setSmallIcon(AppResourceResolver.getNotificationIconResId())
                        setStyle(style)
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    }.build()
                } else {
                    null
                }


                when (playbackState) {
                    // show notify and play
                    PlaybackStateCompat.STATE_BUFFERING,
                    PlaybackStateCompat.STATE_PLAYING -> {
                        // register does nothing when already registered, so repeated BUFFERING and
                        // PLAYING states are harmless.
                        becomingNoisyReceiver.register()

                        // mediaNotification is non-null here because neither state is NONE; each
                        // call refreshes the same foreground notification.
                        startForeground(NOW_PLAYING_NOTIFICATION, mediaNotification)
                        isForeground = true

                        if(playbackState == PlaybackStateCompat.STATE_PLAYING) {
                            // The copy keeps the actions and other fields of the incoming state
                            // and adds the ByMe marker, so the callback skips the states the loop
                            // publishes.
                            val copiedState = PlaybackStateCompat.Builder(it).apply {
                                setExtras(Bundle().apply {
                                    putInt("ByMe", 1)
                                })
                            }

                            // Only one loop runs at a time; a later PLAYING state keeps the
                            // running job, whose builder and speed come from the state that
                            // started it.
                            if (playbackJob == null) {
                                // Republish the current position every 500 ms while playing
                                playbackJob = GlobalScope.launch(Dispatchers.Main) {
                                    while(true) {
                                        // Each tick publishes the state captured at launch with
                                        // the player's current position, for example PLAYING at
                                        // 12000 ms, then about 12500 ms.
                                        copiedState.setState(playbackState, player.currentPosition, it.playbackSpeed)
                                        mediaSession.setPlaybackState(copiedState.build())
                                        delay(500)
                                    }
                                }
                            }
                        } else {
                            // Buffering stops the loop, so the next PLAYING state starts a new one
                            // from that newer state.
                            playbackJob?.cancel()
                            playbackJob = null
                        }
                        mediaSession.isActive = true
                    }

                    // any other state: leave foreground and update the notification
                    else -> {
                        // Any other state, such as paused, stopped, error or NONE, stops the loop
                        // and the noisy receiver.
                        playbackJob?.cancel()
                        playbackJob = null

                        becomingNoisyReceiver.unregister()

                        if (isForeground) {
                            // Passing false keeps the notification on screen, but it can now be
                            // dismissed.
                            stopForeground(false)

                            // Non-null for states such as PAUSED: it is posted again under the
                            // same id to show the Play action. Null only for STATE_NONE.
                            if(mediaNotification != null) {
                                notificationManager.notify(NOW_PLAYING_NOTIFICATION, mediaNotification)
                            } else {
                                stopForegroundService()
                            }

                            isForeground = false
                        }
                    }
                }
            }
        }
    }

    // Takes each queue item's description from the tag of its timeline window.
    private class WindowTagQueueNavigator(mediaSession: MediaSessionCompat) : TimelineQueueNavigator(mediaSession) {

        /**
         * One window object is reused; getWindow fills it in place on each call instead of
         * allocating a new one.
         */
        private val window = Timeline.Window()

        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
            // Each window's tag must be a MediaDescriptionCompat; a missing or different tag makes
            // this cast throw.
            return player.currentTimeline.getWindow(windowIndex, window).tag as MediaDescriptionCompat
        }
    }

    /**
     * Used when NONE arrives while in the foreground; passing true also removes the notification
     * that the earlier stopForeground(false) left up.
     */
    private fun stopForegroundService() {
        // Leave the foreground state and remove the notification
        stopForeground(true)
    }
}
