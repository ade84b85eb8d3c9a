package ru.lornera.android.data.remote.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The app keeps no token or session (users travel in request bodies), so requests go on unchanged.
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
