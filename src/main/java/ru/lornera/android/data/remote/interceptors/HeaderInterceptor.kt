package ru.lornera.android.data.remote.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for JSON, which every LorneraApi call parses.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
