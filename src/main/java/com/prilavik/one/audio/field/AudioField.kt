/*
 * Plays one audio item through a media session bound to AudioService, showing a seek bar, elapsed
 * and remaining time, a play/pause button and a buffering spinner. initializeControl inflates the
 * layout, builds a PlaybackViewModel over the session connection and, when hosted by a
 * FragmentActivity, binds each view to one LiveData of that model. onBecameVisible later gives the
 * model this field's viewModel as its current item. The seek bar counts whole seconds while the
 * model reports milliseconds. Network state from the activity drives pendingPlay, which greys the
 * play button when offline.
 */
package com.prilavik.one.audio.field

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.prilavik.one.mytemobile.R
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.AudioComponent
import com.prilavik.one.playback.MediaSessionConnection
import com.prilavik.one.playback.PlaybackViewModel
import com.prilavik.one.audio.services.AudioService
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.FullWidthField
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class AudioField(context: Context,
                 cloudApplication: CloudApplication,
                 oneControl: AudioComponent,
                 viewModel: ViewModel?,
                 metricsId: Metrics.MetricsId) :

        AppFieldLayout<AudioComponent>(context, cloudApplication, oneControl, viewModel, metricsId),
        FullWidthField {

    /**
     * Assigned only in initializeControl, so onBecameVisible must not run before it or the
     * lateinit access throws.
     */
    private lateinit var audioViewModel: PlaybackViewModel
    // The activity holds its connection listeners weakly; the field keeps its own for as long as it lives
    private var connectionListener: ((Boolean) -> Unit)? = null

    // The views of app_audio_field, looked up by id.
    private val progress: SeekBar get() = findViewById(R.id.progress)
    private val play_pause: ImageView get() = findViewById(R.id.play_pause)
    private val time_remaining: TextView get() = findViewById(R.id.time_remaining)
    private val time_passed: TextView get() = findViewById(R.id.time_passed)
    private val buffering: ProgressBar get() = findViewById(R.id.buffering)

    /**
     * Splits milliseconds into hours, minutes and seconds, showing hours only when nonzero:
     * 3725000 ms is 3725 s, giving "1:02:05", while 65000 ms gives "01:05".
     */
    private fun formatTime(ms: Long): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        val seconds = ms / 1000
        val time = seconds % 60
        val minute = seconds / 60 % 60
        val hour = seconds / 3600
        formatBuilder.setLength(0)
        return if (hour > 0)
            formatter.format("%d:%02d:%02d", hour, minute, time).toString()
        else
            formatter.format("%02d:%02d", minute, time).toString()

    }

    @SuppressLint("SetTextI18n")
    override fun initializeControl() {
        inflate(context, R.layout.app_audio_field, this)
        background = ContextCompat.getDrawable(context, R.drawable.audio_control_background)

        val applicationContext = context.applicationContext
        // The ComponentName points the session connection at AudioService in this app.
        val mediaSessionConnection = MediaSessionConnection.obtain(applicationContext, ComponentName(context, AudioService::class.java))

        audioViewModel = PlaybackViewModel(oneControl, mediaSessionConnection)

        progress.progressBackgroundTintList = ColorStateList.valueOf(0xFF939393.toInt())
        progress.progressTintList = ColorStateList.valueOf(0xFFA7A7A7.toInt())


        play_pause.setOnClickListener { audioViewModel.playOrPause() }

        // LiveData observers need a LifecycleOwner, so without a FragmentActivity host no bindings
        // or seek listener are set and the views stay static.
        val activity = context as? FragmentActivity
        if (activity != null) {
            // Placeholders shown until the model first emits.
            time_remaining.text = "-00:00"
            time_passed.text = "0:00"

            audioViewModel.duration.observe(activity, Observer { time ->
                if (time == null || time < 0)
                    return@Observer

                // Max is in seconds, e.g. 125400 ms becomes 125; null or negative durations leave
                // the previous max in place.
                progress.max = (time / 1000.0).roundToInt()
            })

            audioViewModel.remainingTime.observe(activity, Observer { time ->
                if (time != null) {
                    time_remaining.text = "-${formatTime(time)}"
                }
            })

            audioViewModel.position.observe(activity, Observer {
                if (it != null) {
                    // Matches the seconds unit of max; 61500 ms rounds to 62.
                    progress.progress = (it / 1000.0).roundToInt()
                    time_passed.text = formatTime(it)
                }
            })

            audioViewModel.isPlaying.observe(activity, Observer {
                // Null counts as not playing, so the play icon shows.
                if (it == true)
                    play_pause.setImageResource(R.drawable.ic_pause_white_24dp)
                else
                    play_pause.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            })

            audioViewModel.isBuffering.observe(activity, Observer {
                if (it == true) {
                    // INVISIBLE keeps the elapsed text's space so the layout does not shift while
                    // the spinner shows.
                    time_passed.visibility = View.INVISIBLE
                    buffering.visibility = View.VISIBLE
                } else {
                    time_passed.visibility = View.VISIBLE
                    buffering.visibility = View.GONE
                }
            })

            // Writes only on change to avoid redundant observer dispatches; the host must be a
            // BaseActivity or the cast throws.
            connectionListener = { online: Boolean ->
                if (audioViewModel.pendingPlay.value != online)
                    audioViewModel.pendingPlay.value = online
            }.also { (activity as BaseActivity).addConnectionListener(it) }

            audioViewModel.pendingPlay.observe(activity, Observer {
                // Only an explicit false greys the button; null leaves it at its normal color.
                if (it == false)
                    play_pause.setColorFilter(0xFF777777.toInt())
                else
                    play_pause.clearColorFilter()
            })

            progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The position observer also sets progress, which fires this callback;
                    // skipping non-user changes keeps those updates from being sent back as seeks.
                    if (!fromUser)
                        return

                    // Passes the seek bar value, in whole seconds.
                    audioViewModel.seekTo(progress)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    override fun onBecameVisible() {
        val callback = createMetricsCallback()

        // Set between creating and running the metrics callback; viewModel may be null.
        audioViewModel.currentItem.value = viewModel

        runCallback(callback)
    }
}
