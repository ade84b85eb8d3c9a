// Stand-in for com.onesignal.OneSignal 4.x (push; its servers can't be had here): logs what it is given.
package com.onesignal

import android.content.Context
import android.util.Log

object OneSignal {
    enum class LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    @JvmStatic
    fun setLogLevel(logLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) = Log.i("OneSignal", "setLogLevel $logLevel $visualLevel")

    @JvmStatic
    fun initWithContext(context: Context) = Log.i("OneSignal", "initWithContext ${context.packageName}")

    @JvmStatic
    fun setAppId(appId: String) = Log.i("OneSignal", "setAppId $appId")
}
