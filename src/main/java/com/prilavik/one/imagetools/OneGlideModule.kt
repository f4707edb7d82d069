package com.prilavik.one.imagetools

import android.content.Context
import com.bumptech.glide.c
import com.bumptech.glide.h_2
import com.bumptech.glide.load.p.g_2
import com.bumptech.glide.o.a
import java.io.InputStream

class OneGlideModule : a() {

    override fun a(context: Context, glide: c, registry: h_2) {
        super.a(context, glide, registry)

        // OkHttpUrlLoaderFactory is passed here with g_2 and InputStream, so such loads can go
        // through OkHttpUrlLoader and its headers.
        registry.r(
            g_2::class.java,
            InputStream::class.java,
            OkHttpUrlLoaderFactory()
        )
    }

    override fun c(): Boolean {
        return false
    }
}
