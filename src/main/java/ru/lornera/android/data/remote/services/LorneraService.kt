/*
 * Builds a Retrofit client for LorneraApi from an OkHttp client, a Gson instance and a coroutine
 * call adapter. The OkHttp client follows redirects, retries on connection failure, uses fixed
 * timeouts and has three interceptors. The Gson instance also writes null fields. Each build call
 * creates a new client and a new API instance. The log level string only chooses between body
 * logging and header logging.
 */
package ru.lornera.android.data.remote.services

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import ru.lornera.android.data.remote.apis.LorneraApi
import ru.lornera.android.data.remote.interceptors.AuthInterceptor
import ru.lornera.android.data.remote.interceptors.HeaderInterceptor
import ru.lornera.android.data.remote.interceptors.LoggingInterceptor

class LorneraService {

    fun build(logLevelStr: String = "BODY"): LorneraApi {
        // The match is exact and case sensitive, so "body", "NONE" or any other string gives
        // HEADERS.
        val httpLogLevel = if (logLevelStr == "BODY") {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.HEADERS
        }

        // Application interceptors run in the order they are added, so each request passes auth,
        // then header, then logging.
        val okHttpClient = OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor())
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(LoggingInterceptor.create("NET", httpLogLevel))
                .build()

        val gson = GsonBuilder()
                .serializeNulls()
                .create()

        return Retrofit.Builder()
                .baseUrl(System.getProperty("lornera.api.url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
                .create(LorneraApi::class.java)
    }

    companion object {
        const val READ_WRITE_TIMEOUT = 60L
        const val CONNECTION_TIMEOUT = 5L * 60L
    }
}
