/*
 * Supplies Glide with a loader that fetches image URLs through OkHttp. For each load,
 * buildLoadData builds a fresh client for the URL's host. It uses TrustKit's socket factory and
 * trust manager for that host, and attaches the shared disk cache only while image persistence is
 * on. Every client runs AuthHeaderInterceptor, which adds client-version, language, device-type
 * and time-zone headers to every request, and the bearer token only on approved hosts.
 */
package com.prilavik.one.imagetools

import android.net.Uri
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.datatheorem.android.trustkit.TrustKit
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.Token
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.http.getTimeZoneOffsetMinutes
import com.prilavik.one.http.isTrustedDomain
import com.prilavik.one.utils.AppUtils
import java.io.File
import java.io.InputStream
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class OkHttpUrlLoader : ModelLoader<GlideUrl, InputStream> {

    private companion object {
        /** One disk cache for all clients, so only one instance writes the cache directory. */
        val sharedCache: Cache by lazy {
            val cacheDir: File = PrilavikOne.instance.cacheDir
            Cache(cacheDir, PrilavikOne.cacheQuota)
        }
    }

    private fun createHttpClient(host: String): OkHttpClient {
        val builder = newClientBuilder()
        // The LiveData value may be null, and only an explicit true attaches the cache, so both
        // null and false load without it.
        if (AppState.getPersistImages().value == true) {
            builder.cache(
                sharedCache
            )
        }
        // TrustKit supplies the SSL settings configured for this host, so each host gets its own
        // pinning policy.
        val sslSocketFactory: SSLSocketFactory = TrustKit.getInstance().getSSLSocketFactory(host)
        val x509TrustManager: X509TrustManager = TrustKit.getInstance().getTrustManager(host)

        builder.sslSocketFactory(sslSocketFactory, x509TrustManager)
        return builder.build()
    }

    private fun newClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(AuthHeaderInterceptor())
        return builder
    }

    override fun buildLoadData(
        model: GlideUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // A new client is built per load, so a change to the persist-images setting takes effect
        // on the next image.
        val client: OkHttpClient = createHttpClient(model.toURL().host)
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    /**
     * Accepts every GlideUrl, so all URL loads given to this loader go through OkHttp with these
     * headers.
     */
    override fun handles(url: GlideUrl): Boolean {
        return true
    }

    class AuthHeaderInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            // Logs every requested URL at warning level before any headers are added.
            AppLogger.logWarning("Glide - Loading picture from ${chain.request().url}.")
            val request = chain.request().newBuilder()

            request.apply {
                addHeader(
                    "X-Prilavik-MobileClient-Version",
                    PrilavikOne.versionNumber
                )
                // Set standard header attributes
                addHeader(
                    "Accept-Language",
                    AppUtils.getLanguageTag()
                )
                addHeader("UserDeviceType", "1")
                addHeader(
                    "X-Prilavik-UtcOffset",
                    getTimeZoneOffsetMinutes().toString()
                )

                // The bearer token is added only when the host matches PrilavikOne.serverHost,
                // ignoring case, or isTrustedDomain accepts the URL. Other hosts never receive it.
                if (PrilavikOne.serverHost.equals(chain.request().url.host, ignoreCase = true)
                    || isTrustedDomain(
                        PrilavikOne.instance, Uri.parse(chain.request().url.toString())
                    )
                ) {
                    addHeader(
                        "Authorization",
                        "Bearer ${Token.token}"
                    )
                }

            }

            val response = chain.proceed(request.build())

            // Only 200 and 404 pass silently: a 403 or a 500, for example, is logged as an event.
            // The response is returned unchanged either way.
            if (response.code != 200 && response.code != 404) {
                AppLogger.logEvent("GlideModule.intercept - Error getting image: ${response.code}")
            }

            return response
        }
    }
}
