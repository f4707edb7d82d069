package com.prilavik.one.imagetools

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

class OneGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)

        // OkHttpUrlLoaderFactory is passed here with GlideUrl and InputStream, so such loads can go
        // through OkHttpUrlLoader and its headers.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoaderFactory()
        )
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
