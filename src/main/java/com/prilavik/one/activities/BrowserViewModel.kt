/*
 * Tracks one WebView download at a time for a browser screen. downloadListener enqueues it with
 * the system DownloadManager into the app's external Downloads directory, and a coroutine on
 * mainScope polls its status every 250 ms, posting progress, paused and failed.
 * updateDownloadStatus then sets downloadComplete or failed from a fresh query. The
 * MediatorLiveData fields combine downloadComplete, mimeType and fileUri: a finished image yields
 * imagePreviewUri and any other known type yields openIntent. onCleared cancels polling and
 * removes a download still flagged as started.
 */
package com.prilavik.one.activities

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.http.isTrustedDomain
import com.prilavik.one.utils.AppUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BrowserViewModel : ViewModel() {
    /**
     * Id returned by enqueue; onCleared reads it to remove an unfinished download.
     */
    val downloadId = MutableLiveData<Long>()
    val fileName = MutableLiveData<String>()
    /** The page's title (its URL until the page names one), shown in the header. */
    val title = MutableLiveData<String>()

    /**
     * Percentage from 0 to 100, computed from the byte counts and forced to 100 on success.
     */
    val progress = MutableLiveData<Int>()
    val failed = MutableLiveData<Boolean>()
    val paused = MutableLiveData<Boolean>()
    val dismissed = MutableLiveData<Boolean>()

    /**
     * These three inputs are private and feed the image-preview and open-intent mediators set up
     * in init.
     */
    private val downloadComplete = MutableLiveData<Boolean>()
    private val mimeType = MutableLiveData<String?>()
    private val fileUri = MutableLiveData<Uri?>()
    /**
     * Set true on enqueue; init makes it false again whenever failed or downloadComplete emits
     * while it is observed.
     */
    val downloadStarted = MediatorLiveData<Boolean>()
    val imagePreviewUri = MediatorLiveData<String>()
    val openIntent = MediatorLiveData<Intent>()

    /**
     * The system service is fetched on first use, through DownloadManagerProvider.
     */
    private val downloadManager by lazy(DownloadManagerProvider)

    val progressIndeterminate = MutableLiveData<Boolean>()

    /**
     * Starts true so progress shows before the first poll; polling sets it false while the total
     * size is not positive.
     */
    private val _progressVisible = MutableLiveData(true)
    val progressVisible: LiveData<Boolean> = _progressVisible

    /**
     * The user agent and content length arguments are ignored.
     */
    val downloadListener = DownloadListener { url, _, contentDisposition, mimetype, _ ->
        val base64Regex = Regex("=\\?utf-8\\?B\\?([^?]+)\\?=")
        val decodedContentDisposition = contentDisposition.replace(base64Regex, DecodeMatchResult)
        // Saved before enqueueing so retryPendingDownload can replay the same arguments.
        pendingDownload = Triple(url, decodedContentDisposition, mimetype)
        val context = PrilavikOne.application
        // Example: a guessed name of a%2Fb.pdf decodes to a/b.pdf and becomes b.pdf.
        val filename = downloadFileName(URLUtil.guessFileName(url, decodedContentDisposition, mimetype))
        fileName.value = filename
        val uri = url.toUri()
        val request = DownloadManager.Request(uri).apply {
            // Credentials and client headers are added only when the host equals
            // PrilavikOne.cachedHost (ignoring case) or isTrustedDomain accepts the URI; other
            // hosts get none.
            if (PrilavikOne.cachedHost.equals(uri.host, ignoreCase = true) || isTrustedDomain(
                    context, uri
                )
            ) {
                addRequestHeader("Authorization", "Bearer ${Token.token}")
                addRequestHeader("X-Prilavik-MobileClient-Version", PrilavikOne.versionNumber)
                addRequestHeader(
                    "Accept-Language",
                    AppUtils.getLanguageTag()
                )
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    setVisibleInDownloadsUi(false)
                }
            }
            // The file and fileUri below must use the same directory and filename, or the URI will
            // point at a missing file.
            setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                filename
            )
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        }
        val id = downloadManager.enqueue(request)
        downloadStarted.value = true
        startProgressUpdates(id)
        downloadId.value = id
        mimeType.value = mimetype
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            filename
        )
        // The authority is packageName.provider, so it must match the FileProvider declared for
        // this package.
        fileUri.value = FileProvider.getUriForFile(
            context, "${context.packageName}.provider", file
        )
    }

    /**
     * Percent-decodes and keeps only the last path segment; if that is empty, "." or "..", the
     * guessed name is returned unchanged.
     */
    private fun downloadFileName(guessed: String): String {
        val decoded = File(Uri.decode(guessed)).name
        return if (decoded.isEmpty() || decoded == "." || decoded == "..") guessed else decoded
    }

    private fun openNonImageDownload(complete: Boolean?, mime: String?, uri: Uri?) {
        // A null MIME type makes the comparison false, so nothing is opened.
        if (complete == true && uri != null && mime?.startsWith("image/") == false) {
            val openIntent = Intent(Intent.ACTION_VIEW)
            openIntent.setDataAndType(uri, mime)
            // Lets the receiving app read the content URI.
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            this.openIntent.value = openIntent
        }
    }

    /**
     * Each mediator watches all three inputs, so the check runs whichever value arrives last.
     */
    init {
        downloadStarted.addSource(failed, ResetFlagObserver(downloadStarted))
        downloadStarted.addSource(downloadComplete, ClearFlagObserver(downloadStarted))

        imagePreviewUri.addSource(downloadComplete) { showImageDownload(it, mimeType.value, fileUri.value) }
        imagePreviewUri.addSource(mimeType) { showImageDownload(downloadComplete.value, it, fileUri.value) }
        imagePreviewUri.addSource(fileUri) { showImageDownload(downloadComplete.value, mimeType.value, it) }

        openIntent.addSource(downloadComplete) { openNonImageDownload(it, mimeType.value, fileUri.value) }
        openIntent.addSource(mimeType) { openNonImageDownload(downloadComplete.value, it, fileUri.value) }
        openIntent.addSource(fileUri) { openNonImageDownload(downloadComplete.value, mimeType.value, it) }
    }

    private fun showImageDownload(complete: Boolean?, mime: String?, uri: Uri?) {
        // Mirror of openNonImageDownload: only image types with a URI reach the preview.
        if (complete == true && uri != null && mime?.startsWith("image/") == true) {
            imagePreviewUri.value = uri.toString()
        }
    }

    /**
     * Runs on the main dispatcher. The loop ends on success, failure or a vanished row; paused and
     * running only update the paused flag and keep polling.
     */
    private fun startProgressUpdates(id: Long) {
        mainScope.launch {
            do {
                // use closes the cursor on every pass.
                val downloadFinishedFailedOrPaused = downloadManager.query(DownloadManager.Query().setFilterById(id)).use {
                    if (it.moveToFirst()) {
                        when (it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            // Posted only on a change, so observers don't get repeat values.
                            DownloadManager.STATUS_PAUSED -> if (paused.value != true) paused.postValue(true)
                            DownloadManager.STATUS_RUNNING -> if (paused.value == true) paused.postValue(false)
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                progress.postValue(100)
                                return@use true
                            }
                            DownloadManager.STATUS_FAILED -> {
                                failed.postValue(true)
                                return@use true
                            }
                        }
                        // Example: 512 of 2048 bytes gives 0.25 × 100 = 25 percent.
                        val totalBytes = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)).toDouble()
                        _progressVisible.postValue(totalBytes > 0)
                        if (totalBytes > 0) {
                            val downloadSoFar = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            progress.postValue((downloadSoFar / totalBytes * 100).toInt())
                        }
                        false
                    } else {
                        // the download is no longer known to the DownloadManager
                        true
                    }
                }
                // The main thread stays free between polls.
                delay(250)
            } while (!downloadFinishedFailedOrPaused)
        }
    }

    /**
     * Any status other than successful, including a missing row or a running download, sets
     * failed.
     */
    fun updateDownloadStatus(id: Long) {
        downloadManager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                downloadComplete.value = true
            } else {
                failed.value = true
            }
        }
    }

    /**
     * Holds the last download's URL, decoded content disposition and MIME type; nothing here
     * clears it, so retries can repeat.
     */
    private var pendingDownload: Triple<String, String, String>? = null
    fun retryPendingDownload() {
        pendingDownload?.let {
            failed.value = false
            val (url, contentDisposition, mime) = it
            // Enqueues a new request under a new id, which replaces downloadId.
            downloadListener.onDownloadStart(url, "", contentDisposition, mime, 0L)
        }
    }

    fun clearDismissed() {
        dismissed.value = false
    }

    /**
     * Shared by both scopes, so one cancel in onCleared stops them both; a failing child doesn't
     * cancel its siblings.
     */
    private val parentJob = SupervisorJob()
    private val mainScope = CoroutineScope(Dispatchers.Main + parentJob)
    val ioScope = CoroutineScope(Dispatchers.IO + parentJob)

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
        // Only downloads not yet seen as failed or complete are removed.
        if (downloadStarted.value == true) {
            downloadId.value?.let { downloadManager.remove(it) }
        }
    }
}
