// Stand-in for com.google.android.play.core.appupdate (Play Core app update; the Play Store is not here).
// The store's version is the system property lornera.store.version, else the app's own version (no update).
package com.google.android.play.core.appupdate

import android.content.Context
import com.google.android.play.core.tasks.Task

class AppUpdateInfo(private val availableVersionCode: Int) {
    fun availableVersionCode(): Int = availableVersionCode
}

class AppUpdateManager(private val context: Context) {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() {
            @Suppress("DEPRECATION")
            val ownVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            return Task(AppUpdateInfo(System.getProperty("lornera.store.version")?.toIntOrNull() ?: ownVersion))
        }
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context) = AppUpdateManager(context)
}
