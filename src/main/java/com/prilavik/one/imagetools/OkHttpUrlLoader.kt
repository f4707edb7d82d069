package com.prilavik.one.imagetools

import android.net.Uri
import com.bumptech.glide.load.i_2
import com.bumptech.glide.load.p.g_2
import com.bumptech.glide.load.p.n_2
import com.datatheorem.android.trustkit.TrustKit
import com.prilavik.one.PrilavikOne
import com.prilavik.one.auth.token.TokenManager
import com.prilavik.one.common.usage.AppState
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.network.isTrustedDomain
import com.prilavik.one.network.timeZoneOffsetMinutes
import com.prilavik.one.utils.AppUtils
import java.io.File
import java.io.InputStream
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import k.b0
import k.f0
import k.y

class OkHttpUrlLoader : n_2<g_2, InputStream> {

    /**
     * A new client is built for every load. It uses TrustKit's socket factory and trust manager
     * chosen for this host, so pinning follows the requested host.
     */
    private fun createHttpClient(host: String): b0 {
        val builder = newClientBuilder()
        // A null flag counts as off, and then no HTTP cache is attached.
        if (AppState.FeatureFlags.cacheEnabledLiveData.value == true) {
            val cacheDir: File = PrilavikOne.instance.cacheDir
            builder.c(
                k.d(cacheDir, PrilavikOne.cacheQuota)
            )
        }
        val sslSocketFactory: SSLSocketFactory = TrustKit.getInstance().getSSLSocketFactory(host)
        val x509TrustManager: X509TrustManager = TrustKit.getInstance().getTrustManager(host)

        builder.L(sslSocketFactory, x509TrustManager)
        return builder.b()
    }

    private fun newClientBuilder(): b0.a {
        val builder = b0.a()
        builder.a(AuthHeaderInterceptor())
        return builder
    }

    override fun a(
        model: g_2,
        width: Int,
        height: Int,
        options: i_2
    ): n_2.a<InputStream>? {
        val client: b0 = createHttpClient(model.i().host)
        return n_2.a(model, com.bumptech.glide.integration.okhttp3.b(client, model))
    }

    override fun b(url: g_2): Boolean {
        return true
    }

    class AuthHeaderInterceptor : y {

        override fun a(chain: y.a): f0 {
            AppLogger.logWarning("Glide - Loading picture from ${chain.a().j()}.")
            val request = chain.a().i()

            request.apply {
                a(
                    "X-Prilavik-MobileClient-Version",
                    PrilavikOne.versionNumber
                )
                // Set standard header attributes
                a(
                    "Accept-Language",
                    AppUtils.languageTag
                )
                a("UserDeviceType", "1")
                a(
                    "X-Prilavik-UtcOffset",
                    timeZoneOffsetMinutes.toString()
                )

                // The bearer token is added only when the host matches PrilavikOne.serverUrl,
                // ignoring case, or isTrustedDomain accepts the URL. Other hosts never receive it.
                if (PrilavikOne.serverUrl.equals(chain.a().j().h(), ignoreCase = true)
                    || isTrustedDomain(
                        PrilavikOne.instance, Uri.parse(chain.a().j().toString())
                    )
                ) {
                    a(
                        "Authorization",
                        "Bearer ${TokenManager.instance.accessToken}"
                    )
                }

            }

            val response = chain.b(request.b())

            // 200 and 404 pass silently. Any other status is logged, and the response is still
            // returned unchanged.
            if (response.p() != 200 && response.p() != 404) {
                AppLogger.logEvent("GlideModule.intercept - Error getting image: ${response.p()}")
            }

            return response
        }
    }
}
