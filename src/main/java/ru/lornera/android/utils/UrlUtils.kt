package ru.lornera.android.utils

object UrlUtils {

    fun getUrl(value: String): String {
        return if (value.startsWith("https://store.example")) {
            value.replace("https://store.example", System.getProperty("lornera.media.url", "https://content.store.example"))
        } else {
            System.getProperty("lornera.media.url", "https://content.store.example") + value
        }
    }
}
