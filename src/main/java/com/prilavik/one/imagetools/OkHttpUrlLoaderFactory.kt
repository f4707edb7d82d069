package com.prilavik.one.imagetools

import com.bumptech.glide.load.p.g_2
import com.bumptech.glide.load.p.n_2
import com.bumptech.glide.load.p.o_2
import com.bumptech.glide.load.p.r
import java.io.InputStream

/**
 * Creates [OkHttpUrlLoader]s for Glide URLs.
 */
class OkHttpUrlLoaderFactory :
    o_2<g_2, InputStream> {
    /**
     * Keeps no state; each call returns a new OkHttpUrlLoader.
     */
    override fun b(multiFactory: r): n_2<g_2, InputStream> {
        return OkHttpUrlLoader()
    }

    override fun c() {}
}
