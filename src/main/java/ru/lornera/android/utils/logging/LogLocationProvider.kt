/*
 * Inline wrappers that log location-provider messages under the APP tag with a LOC_PROVIDER user
 * tag, to both the device log and the file.
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_APP
import ru.lornera.android.utils.logging.LogUtils.TAG_LOC_PROVIDER
import ru.lornera.android.utils.logging.LogUtils.eFile
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование ошибок с указанием компонента [LogUtils.TAG_LOC_PROVIDER].
 */
inline fun log_LocationProvider_Info_Message(msg: String) {
    iFile(TAG_APP, msg, TAG_LOC_PROVIDER)
}

inline fun log_LocationProvider_Error_Message(msg: String, error: Throwable) {
    // Errors here are never marked critical.
    eFile(TAG_APP, msg, error, false, TAG_LOC_PROVIDER)
}
