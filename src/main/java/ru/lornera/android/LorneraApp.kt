/*
 * Sets up process-wide services once, when the application process is created and before any
 * activity runs. The slf4j-simple properties come first, so the file log target and the debug
 * level are in place before the later initializers run. Then the component graph is built,
 * OneSignal push and AppMetrica analytics are started, and the country data library is loaded.
 */
package ru.lornera.android

import android.app.Application
import com.blongho.country_data.World
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.io.File
import ru.lornera.android.di.ComponentManager

class LorneraApp: Application() {

    override fun onCreate() {
        super.onCreate()

        // slf4j-simple writes the file log (LogNames.FILE) to app.log, which EmailUtils.sendLogs packs
        System.setProperty("org.slf4j.simpleLogger.logFile", File(filesDir, "app.log").path)
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug")

        ComponentManager(this)
            .init()

        // Logcat gets verbose OneSignal output, while in-app visual alerts for its log messages
        // stay off.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

        val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder("YOUR_APP_METRICA_KEY").build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        World.init(applicationContext)
    }
}
