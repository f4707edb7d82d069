/*
 * Implements the app's Logger by delegating to AppLogger, and owns the process-wide list of log
 * entries that AppLogger fills. The entries can be rendered as colored HTML behind a device, user
 * and tenant header. They can also be written as plain text to a file in the app's files directory
 * and shared through a FileProvider URI in an email intent. The tenant, user and notification
 * collaborators are resolved lazily from the Kodein DI container, when the header is first built.
 */
package com.prilavik.one.logging

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.prilavik.one.androidext.toOnOffString
import com.prilavik.one.androidext.toYesNoString
import com.prilavik.one.common.ITenantInfo
import com.prilavik.one.common.ITenantSettings
import com.prilavik.one.common.LogSource
import com.prilavik.one.common.Logger
import com.prilavik.one.common.NamedItem
import com.prilavik.one.common.PushNotificationSettings
import com.prilavik.one.common.StatusProvider
import com.prilavik.one.common.TokenStore
import com.prilavik.one.mytemobile.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LoggerImpl(override val di: DI) : Logger, DIAware {

    override fun logWarning(message: String, e: Exception?, tag: String) = AppLogger.logWarning(message, e, tag)
    override fun logInfo(message: String, e: Exception?, tag: String) = AppLogger.logInfo(message, e, tag)
    override fun logDebug(message: String, e: Exception?, tag: String) = AppLogger.logDebug(message, e, tag)
    override fun logError(message: String, e: Exception?, tag: String, properties: Map<String, String>?) =
        AppLogger.logError(message, e, tag)


    class LogFileProvider : FileProvider()

    /**
     * Companion named LogCollector holds one entry list for the whole process, shared by every
     * LoggerImpl instance and by AppLogger.
     */
    companion object LogCollector {
        private val entries: MutableList<LogEntry> = ArrayList()

        // Synchronized on the companion object, so appends from different threads are serialized.
        // Each entry gets a timestamp with second precision, formatted as yyyy-MM-dd HH:mm:ss in
        // the default locale.
        @Synchronized
        fun append(level: Int, msg: String) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val currentTime = Calendar.getInstance()

            entries.add(LogEntry(level, dateFormat.format(currentTime.time), msg))
        }

        // Maps a platform log priority to its one-letter tag for plain-text output; any unknown
        // priority gives a space.
        private fun Int.toLevelChar(): Char {
            return when (this) {
                Log.DEBUG -> 'd'
                Log.INFO -> 'i'
                Log.WARN -> 'w'
                Log.ERROR -> 'e'
                else -> ' '
            }
        }
    }

    /**
     * One collected line, stored with its level and its timestamp as an already formatted string.
     * levelChar is computed once, at construction.
     */
    private class LogEntry(val level: Int, val date: String, val message: String) {
        private val levelChar = level.toLevelChar()

        override fun toString(): String = "[$date] <$levelChar> $message"

        /**
         * Value equality over level, date and message, consistent with the hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other is LogEntry) {
                if (level == other.level && date == other.date && message == other.message) {
                    return true
                }
            }

            return false
        }

        override fun hashCode(): Int {
            var result = level
            result = 31 * result + date.hashCode()
            result = 31 * result + message.hashCode()
            return result
        }
    }

    private val userIdHandler: TokenStore by instance()
    private val pushNotificationUtils: StatusProvider by instance()
    private val pushNotificationSettings: PushNotificationSettings by instance()
    private val tenantSettings: ITenantSettings by instance()
    private val appInfo: ITenantInfo by instance()
    private val userData: NamedItem by instance()
    private val logEmailInfo: LogSource.Labeled by instance()

    @Synchronized
    override fun clear() {
        entries.clear()
    }

    /**
     * Combines several states into one slash-separated line: the in-app opt-in taken from the
     * status LiveData's current value, the OS-level notification permission, and the comments,
     * chat and mention toggles.
     */
    private fun describeNotificationState(context: Context): String {
        val currentState = pushNotificationUtils.statusLiveData.value

        return "user activated in app = ${currentState.toYesNoString()} / " +
                "enabled on OS level = ${
                    NotificationManagerCompat.from(context).areNotificationsEnabled().toYesNoString()
                } / " +
                "type comments = ${pushNotificationSettings.isCommentsEnabled().toOnOffString()} / " +
                "type chat = ${pushNotificationSettings.isChatEnabled().toOnOffString()} / " +
                "type mention = ${pushNotificationSettings.isMentionEnabled().toOnOffString()}"
    }

    /**
     * Builds the report header. newLine is "<br>" for the HTML view. trimMargin strips indentation
     * up to each '|', but the raw string's own line breaks stay in the result alongside newLine.
     */
    override fun getLogTitle(context: Context, newLine: String): String {
        val firstText = appInfo.getFirstText()
        val secondText = appInfo.getSecondText()

        return """
        |Android $firstText $secondText$newLine
        |$newLine
        |Device: ${Build.MANUFACTURER} ${Build.MODEL} (${Build.PRODUCT})$newLine
        |OS Version: ${Build.VERSION.RELEASE} (SDK${Build.VERSION.SDK_INT})$newLine
        |Patch: ${Build.VERSION.SECURITY_PATCH}$newLine
        |Logged in user: ${describeUser(userIdHandler.token)}$newLine
        |Tenant: ${userData.name}$newLine
        |Program Code: ${userData.description}$newLine
        |Device Locale: ${Locale.getDefault()}$newLine
        |Device time: ${createDateFormat().format(Calendar.getInstance().time)}$newLine
        |Server: ${appInfo.getThirdText()} ${tenantSettings.getTenantName()}$newLine
        |Tenant settings: ${tenantSettings.getTenantDashboardUrl()}$newLine
        |Push notifications: ${describeNotificationState(context)}$newLine
        |
        |$newLine
    """.trimMargin()
    }

    private fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    }

    /**
     * Reports the user as a short fingerprint instead of the raw token. The token's string form is
     * hashed with SHA-256, and the first 8 bytes are printed as 16 lowercase hex digits. A null
     * token gives "null", and an empty one gives an empty string.
     */
    private fun describeUser(token: Any?): String {
        val value = token?.toString() ?: return "null"
        if (value.isEmpty()) {
            return value
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.take(8).joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns HTML text, not a path: the header, then each entry as its timestamp and a message
     * colored by level, joined by <br>. entries is copied with toList before joining.
     */
    override fun getLogPath(context: Context): String {
        return entries
            .toList()
            .joinToString(
                separator = "<br>",
                prefix = getLogTitle(context, "<br>"),
                postfix = "<br><br>--- End of logs ---"
            ) {
                val colorId = when (it.level) {
                    Log.ERROR -> R.color.log_error
                    Log.WARN -> R.color.log_warn
                    Log.INFO -> R.color.log_info
                    Log.DEBUG -> R.color.log_debug
                    else -> R.color.log_default
                }

                // Masking with 0x00ffffff drops the alpha channel for a #RRGGBB value. toHexString
                // drops leading zeros, so color 0xFF00A0FF becomes "a0ff".
                val hexColor = Integer.toHexString(
                    ContextCompat.getColor(context, colorId) and 0x00ffffff
                )

                // Escaping runs before the newline replacement, so the added <br> tags survive
                // while any markup inside messages is shown as text.
                val date = Html.escapeHtml(it.date)
                val msg = Html.escapeHtml(it.message)
                val msgWithLineBreaks = msg.replace("\n", "<br>")

                "[$date] <font color=\"#$hexColor\">$msgWithLineBreaks</font>"
            }
    }

    /**
     * Runs on the IO dispatcher and rewrites the same logging/android_logs.txt on every call, so
     * only the latest export is kept. Returns null if writing fails.
     */
    suspend fun createLogFileAndReturnUri(context: Context): Uri? = withContext(Dispatchers.IO) {
        val folderName = "logging"
        val fileName = "android_logs.txt"
        val loggingFolder = File(context.filesDir, folderName)

        if (!loggingFolder.exists()) {
            loggingFolder.mkdirs()
        }

        val logFile = File(loggingFolder, fileName)

        try {
            // createNewFile just returns false when the file already exists. The sink opens the
            // file without append, so any earlier content is replaced.
            logFile.createNewFile()
            val buildLogger = logFile.sink().buffer()
            buildLogger.writeUtf8(getLogTitle(context))
            // A snapshot of the entries is written, one per line, in the "[date] <level> message"
            // form of LogEntry.toString.
            val logEntries = entries.toList()

            for (entry in logEntries) {
                buildLogger.writeUtf8(entry.toString())
                buildLogger.writeUtf8("\n")
            }

            buildLogger.writeUtf8("\n")
            buildLogger.writeUtf8("--- End of logs ---")
            buildLogger.flush()
        } catch (e: IOException) {
            // Reported as an event, so the failure reaches Crashes as well as the collection; the
            // caller gets null.
            AppLogger.logEvent("There was an error while creating logs file.", e)
            return@withContext null
        }

        // The returned content URI lets the receiving app read the file, given the read-permission
        // flag that uploadLogs sets.
        FileProvider.getUriForFile(context, "${context.packageName}.logging.fileprovider", logFile)
    }

    /**
     * Hands the log file to an email app via ACTION_SEND rather than sending it over the network.
     * The result names the step that failed: IO_ERROR when no file URI could be made, and
     * NO_APP_INSTALLED_ERROR when no activity handles the intent.
     */
    override suspend fun uploadLogs(context: Context): LogSource.UploadResult {
        val intent = Intent(Intent.ACTION_SEND)

        intent.type = "message/rfc822"

        // The recipient is added only when title is non-empty, while the subject is always set.
        logEmailInfo.title.takeIf { it.isNotEmpty() }?.let {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it))
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, logEmailInfo.subtitle)

        val uri = createLogFileAndReturnUri(context)
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the FileProvider URI. It is assigned with =, so any
            // earlier flags on the intent are replaced.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // resolveActivity is checked first because startActivity throws
            // ActivityNotFoundException when no app can handle message/rfc822.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)

                return LogSource.UploadResult.SUCCESS
            }

            return LogSource.UploadResult.NO_APP_INSTALLED_ERROR
        }
        return LogSource.UploadResult.IO_ERROR
    }
}
