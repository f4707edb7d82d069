/*
 * Holds the lazily opened metrics database and turns its stored events into a plain-text report
 * that is offered through an email chooser. getDb opens the database once with Secret, which must
 * be assigned first. Report.sendToEmail then reads the apps and their events inside one
 * transaction, writes them to a file under filesDir and passes a content URI to the chooser. In
 * this code, createMetricsId and the timer functions return a shared dummy ID or no-op callbacks.
 * Background work runs on GlobalScope, because the object delegates CoroutineScope to it.
 */
package com.prilavik.one.metrics

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

import androidx.core.content.FileProvider

import com.prilavik.one.metrics.cache.DatabaseProvider
import com.prilavik.one.metrics.cache.EventRecord
import com.prilavik.one.metrics.cache.EventType

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.WeakHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * Coroutines launched here are not tied to any lifecycle, so a report keeps running after the
 * caller's screen goes away.
 */
object Metrics : CoroutineScope by GlobalScope {
    /**
     * Guards only the first opening of the database in getDb.
     */
    private val mutex = Mutex()
    private var database: MetricsDatabase? = null

    /**
     * getDb passes this to DatabaseProvider.getDatabase on the first open; reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var Secret: CharArray

    /**
     * The single ID that createMetricsId hands out, whatever its arguments.
     */
    private val dummyId = DummyMetricsId("dummy")

    private val weakMap = WeakHashMap<Any, Any>()
    private val linkedMap = LinkedHashMap<Any, Any>()
    private val spareMutex = Mutex()

    val callback: () -> Unit = {}

    /**
     * The fast path returns the cached database without locking. Otherwise the lock makes
     * concurrent first callers wait, and the second null check inside means only the first of them
     * opens the database while the rest reuse that instance.
     */
    suspend fun getDb(context: Context): MetricsDatabase = database ?: mutex.withLock {
        // Try again inside mutex
        database ?: DatabaseProvider.getDatabase(context, Secret).also { database = it }
    }

    /**
     * Ignores every argument, so all callers get the same dummyId.
     */
    fun createMetricsId(context: Context, appId: String, startTime: Long, cardId: Long? = null): MetricsId {
        return dummyId
    }

    /**
     * Like createMetricsId, recording is off in this build: each returns the callback that ends the
     * measurement, which records nothing.
     */
    fun startControlTimer(context: Context, controlName: String, id: MetricsId): () -> Unit = {}

    /**
     * Returns a no-op callback, as startControlTimer does.
     */
    fun traceScreenLoad(id: MetricsId): () -> Unit = {}

    /**
     * Returns a no-op callback as well; nothing is registered.
     */
    fun registerId(controlId: String, controlName: String, id: MetricsId): () -> Unit = {}

    /**
     * Writes and reads its single string, so it survives being parcelled as a MetricsId.
     */
    private data class DummyMetricsId(private val value: String) : MetricsId {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(value)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DummyMetricsId> {
                // Rebuilds the ID from the string that writeToParcel wrote; the !! throws if that
                // string was null.
                override fun createFromParcel(parcel: Parcel) = DummyMetricsId(parcel.readString()!!)

                override fun newArray(size: Int): Array<DummyMetricsId?> = kotlin.arrayOfNulls(size)
            }
        }
    }

    object Report {

        /**
         * Orders events by end time, earliest first; because of the !!, a null record throws
         * NullPointerException.
         */
        private class EventTimeComparator : Comparator<EventRecord> {
            override fun compare(o1: EventRecord?, o2: EventRecord?) =
                compareValues(o1!!.end, o2!!.end)
        }

        /**
         * Returns the same sink, so a newline can sit inside a writeUtf8 chain.
         */
        private fun BufferedSink.writeNewline(): BufferedSink {
            writeUtf8("\n")
            return this
        }

        fun sendToEmail(context: Context) {
            Metrics.launch(Dispatchers.IO) {
                // The report lands at filesDir/metrics/metrics.log; getUriForFile below only
                // accepts files inside the paths configured for the provider.
                val tempFolder = File(context.filesDir, "metrics")
                if (!tempFolder.exists()) {
                    tempFolder.mkdirs()
                }
                val tempFile = File(tempFolder, "metrics.log")
                try {
                    // A false result for an existing file does no harm, because sink() opens the
                    // file without append and overwrites the earlier report.
                    tempFile.createNewFile()
                    val sink = tempFile.sink().buffer()
                    val database = getDb(context)

                    // Running the app list and the event queries in one transaction keeps them
                    // consistent with each other while the report is written.
                    database.transaction {
                        sink.writeUtf8("--------------- Metrics Report\n")
                        database.summary.selectApps().executeAsList().forEach { appInfo ->
                            sink.writeUtf8("\n---------------------------------------------------------------------------------------------------\n")
                                .writeUtf8("------ App: ")
                                .writeUtf8(appInfo.appId)
                                .writeUtf8(" - ")
                                .writeUtf8(appInfo.categoryAppId.toString())
                            // cardId is printed only when the app row has one.
                            appInfo.cardId?.let { cardId ->
                                sink.writeUtf8(" cardId: ")
                                    .writeUtf8(cardId.toString())
                            }
                            sink.writeNewline()

                            // Per-app running totals, reset at each APP_STARTED so that every
                            // session gets its own totals line.
                            var totalRenderTime = 0L
                            var totalUpdateTime = 0L
                            // Events are filtered by the same appId, categoryAppId and cardId as
                            // the app row, then sorted by end time so that sessions appear in
                            // order.
                            val events = database.queries.selectEvents(
                                    appInfo.appId,
                                    appInfo.categoryAppId,
                                    appInfo.cardId
                        ).executeAsList().sortedWith(EventTimeComparator())
                            // elapsed is end minus start in milliseconds; for example, start 1200
                            // and end 1500 give 300ms.
                            events.forEach { event ->
                                val elapsed = event.end.timeInMillis - event.start.timeInMillis
                                // Event types not listed here produce no output.
                                when (event.type) {
                                    EventType.CONTROL_RENDER -> {
                                        // Render and update rows require eventDetail; the !!
                                        // throws if it is null.
                                        sink.writeUtf8(event.eventDetail!!)
                                            .writeUtf8(" (")
                                        event.controlId?.let { sink.writeUtf8(it) }
                                        sink.writeUtf8(") rendered in ")
                                            .writeUtf8(elapsed.toString())
                                            .writeUtf8("ms")
                                            .writeNewline()

                                        totalRenderTime += elapsed
                                    }
                                    EventType.CONTROL_DATA_UPDATE -> {
                                        sink.writeUtf8(event.eventDetail!!)
                                            .writeUtf8(" (")
                                        event.controlId?.let { sink.writeUtf8(it) }
                                        sink.writeUtf8(") updated in ")
                                            .writeUtf8(elapsed.toString())
                                            .writeUtf8("ms")
                                            .writeNewline()
                                        totalUpdateTime += elapsed
                                    }
                                    EventType.APP_STARTED -> {
                                        // Closes the previous session. For example, renders of
                                        // 30ms and 20ms before this start print a render total of
                                        // 50ms, then both totals go back to 0. Nothing is printed
                                        // when both totals are zero, as at the first start.
                                        if (totalRenderTime > 0L || totalUpdateTime > 0L) {
                                            sink.writeUtf8("---- Total control render time: ")
                                                .writeUtf8(totalRenderTime.toString())
                                                .writeUtf8("ms / Total control update time: ")
                                                .writeUtf8(totalUpdateTime.toString())
                                                .writeUtf8("ms\n")
                                            totalRenderTime = 0L
                                            totalUpdateTime = 0L
                                        }

                                        sink.writeUtf8("\n---- App started at ")
                                        // A new formatter per event, whose calendar is taken from
                                        // the event so that event.start's time zone is used.
                                        val dateFormat = SimpleDateFormat.getDateTimeInstance(
                                            SimpleDateFormat.SHORT,
                                            SimpleDateFormat.MEDIUM
                                        ) as SimpleDateFormat
                                        dateFormat.calendar = event.start
                                        sink.writeUtf8(dateFormat.format(event.start.time))
                                            .writeNewline()
                                            .writeNewline()
                                    }
                                    EventType.SCREEN_RENDER -> {
                                        sink.writeUtf8("Screen rendered in ")
                                            .writeUtf8(elapsed.toString())
                                            .writeUtf8("ms")
                                            .writeNewline()
                                    }
                                    else -> {
                                    }
                                }
                            }

                            // Closing totals for the app's last session, written even when both
                            // are zero.
                            sink.writeUtf8("---- Total control render time: ")
                                .writeUtf8(totalRenderTime.toString())
                                .writeUtf8("ms / Total control update time: ")
                                .writeUtf8(totalUpdateTime.toString())
                                .writeUtf8("ms\n")
                                .writeUtf8("------ App done\n")
                        }

                        sink.writeUtf8("\n--------------- END -----")
                            .writeNewline()
                    }
                    // Flushing before sharing puts the buffered report on disk before the
                    // receiving app reads it.
                    sink.flush()

                    // The authority is the package name plus .metrics.fileprovider and must match
                    // the provider's declared authority.
                    val uri = FileProvider.getUriForFile(context, context.packageName + ".metrics.fileprovider", tempFile)
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.type = "message/rfc822"
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acme Hub metrics report")
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri)
                    // Grants the chosen app read access to the content URI.
                    emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                    val chooser = Intent.createChooser(emailIntent, "Send metrics via...")
                    context.startActivity(chooser)
                } catch(e: IOException) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "There was an error trying to create metrics file.", Toast.LENGTH_LONG).show()
                    }
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Adds nothing to FileProvider, but as a separate class it can be declared as its own
     * provider.
     */
    class MetricsFileProvider : androidx.core.content.FileProvider()

    /**
     * Parcelable, so IDs can be carried in Intents and Bundles.
     */
    interface MetricsId : Parcelable
}
