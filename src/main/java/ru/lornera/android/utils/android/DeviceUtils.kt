package ru.lornera.android.utils.android

import android.os.Build

/**
 * What the log e-mails say about the phone and the app.
 */
object DeviceUtils {

    val deviceName: String
        get() = if (Build.MODEL.startsWith(Build.MANUFACTURER)) Build.MODEL else "${Build.MANUFACTURER} ${Build.MODEL}"

    val androidVersion: String
        get() = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    // The version the About screen shows
    val appVersion: String
        get() = "2.2.4524"
}
