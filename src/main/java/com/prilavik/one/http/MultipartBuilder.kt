package com.prilavik.one.http

import com.prilavik.one.logging.AppLogger
import k.a0
import k.e0
import k.z

class MultipartBuilder(url: String? = null) {
    private val builder = if (url == null) a0.a() else a0.a(url)
    private var processed = false

    init {
        builder.e(a0.h)
    }

    fun addPart(part: Part): MultipartBuilder {
        // Parts added after build() are dropped with only a log entry, never an error, and the
        // builder is still returned for chaining.
        if (processed) {
            AppLogger.logInfo(
                "Tried to add part to MultipartContent, after it has been processed."
            )
        } else when (part) {
            is TextPart -> builder.a(part.name, part.value)
            is FilePart -> builder.b(part.name, part.filename,
                            e0.a_4.b(part.data, z.g.b(part.mimeType), 0, part.data.size))
        }
        return this
    }

    fun build(): a0 {
        // Only blocks further addPart calls; build itself may be called again.
        processed = true
        return builder.d()
    }

    interface Part

    class TextPart(val name: String, val value: String) : Part

    class FilePart(
        val name: String,
        val filename: String,
        val data: ByteArray,
        val mimeType: String
    ) : Part
}
