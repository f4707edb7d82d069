/*
 * Gives Glide a new OkHttpUrlLoader each time build is called and ignores the multi-model factory.
 * teardown has nothing to release.
 */
package com.prilavik.one.imagetools

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

/**
 * Creates [OkHttpUrlLoader]s for Glide URLs.
 */
class OkHttpUrlLoaderFactory :
    ModelLoaderFactory<GlideUrl, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
        return OkHttpUrlLoader()
    }

    override fun teardown() {}
}
