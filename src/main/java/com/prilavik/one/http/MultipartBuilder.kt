/*
 * Builds an OkHttp form-data multipart body from text and file parts. Parts are added in call
 * order through addPart, which returns the builder for chaining. build marks the builder
 * processed, after which addPart only logs and drops the part.
 */
package com.prilavik.one.http

import com.prilavik.one.logging.AppLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MultipartBuilder(url: String? = null) {
    /**
     * A non-null url is handed to MultipartBody.Builder as the boundary string; otherwise OkHttp
     * generates a random boundary.
     */
    private val builder = if (url == null) MultipartBody.Builder() else MultipartBody.Builder(url)
    private var processed = false

    init {
        builder.setType(MultipartBody.FORM)
    }

    fun addPart(part: Part): MultipartBuilder {
        if (processed) {
            AppLogger.logInfo(
                "Tried to add part to MultipartContent, after it has been processed."
            )
        } else when (part) {
            is TextPart -> builder.addFormDataPart(part.name, part.value)
            is FilePart -> builder.addFormDataPart(part.name, part.filename,
                            part.data.toRequestBody(part.mimeType.toMediaType(), 0, part.data.size))
        }
        return this
    }

    fun build(): MultipartBody {
        processed = true
        return builder.build()
    }

    /**
     * addPart handles only TextPart and FilePart; any other Part implementation is silently
     * skipped.
     */
    interface Part

    class TextPart(val name: String, val value: String) : Part

    class FilePart(
        val name: String,
        val filename: String,
        val data: ByteArray,
        val mimeType: String
    ) : Part
}
