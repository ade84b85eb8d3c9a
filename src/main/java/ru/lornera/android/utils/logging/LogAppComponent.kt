/*
 * Logs app-level messages through LogUtils under the APP tag with a COMPONENT user tag, to both
 * the device log and the file logger.
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_APP
import ru.lornera.android.utils.logging.LogUtils.TAG_COMPONENT
import ru.lornera.android.utils.logging.LogUtils.eFile
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование ошибок с указанием компонента ТУ [LogUtils.TAG_COMPONENT].
 */
fun logAppComponentInfoMessage(msg: String) {
    iFile(TAG_APP, msg, TAG_COMPONENT)
}

/**
 * Errors default to critical, so eFile passes them on to recordException.
 */
fun logAppComponentErrorMessage(msg: String, error: Throwable, isCritical: Boolean = true) {
    eFile(TAG_APP, msg, error, isCritical, TAG_COMPONENT)
}
