// Stand-in for AppMetrica (its server can't be had, and the project has only a placeholder key):
// only the members the app calls; each call is written to the log.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import android.util.Log

class YandexMetricaConfig private constructor(val apiKey: String) {

    class Builder(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

interface IReporter {
    fun resumeSession()
    fun pauseSession()
}

object YandexMetrica {

    private const val TAG = "YandexMetrica"

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        Log.i(TAG, "activate ${config.apiKey}")
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        Log.i(TAG, "activity auto-tracking")
    }

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any>) {
        Log.i(TAG, "$eventName $attributes")
    }

    @JvmStatic
    fun getReporter(context: Context, apiKey: String): IReporter = object : IReporter {
        override fun resumeSession() {
            Log.i(TAG, "resume session $apiKey")
        }

        override fun pauseSession() {
            Log.i(TAG, "pause session $apiKey")
        }
    }
}
