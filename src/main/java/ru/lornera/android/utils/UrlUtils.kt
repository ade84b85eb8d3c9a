/*
 * Turns media references into URLs on a content host that can be configured.
 */
package ru.lornera.android.utils

object UrlUtils {

    fun getUrl(value: String): String {
        val contentHost = System.getProperty("lornera.media.url", "https://content.store.example")
        // Store URLs get their prefix swapped; other values are appended as paths.
        return if (value.startsWith("https://store.example")) {
            value.replace("https://store.example", contentHost)
        } else {
            contentHost + value
        }
    }
}
