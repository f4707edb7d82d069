/*
 * Supplies the system DownloadManager from the application context; it serves as a lazy
 * initializer.
 */
package com.prilavik.one.activities

import android.app.DownloadManager
import android.content.Context
import com.prilavik.one.PrilavikOne

internal object DownloadManagerProvider : () -> DownloadManager {
    override fun invoke(): DownloadManager = PrilavikOne.application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
}
