/*
 * Inline wrappers that log point messages under the DATA tag with a POINT user tag, to both the
 * device log and the file.
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_DATA
import ru.lornera.android.utils.logging.LogUtils.TAG_POINT
import ru.lornera.android.utils.logging.LogUtils.eFile
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование ошибок с указанием компонента [LogUtils.TAG_POINT].
 */
inline fun logPointInfoMessage(msg: String) {
    iFile(TAG_DATA, msg, TAG_POINT)
}

inline fun logPointErrorMessage(msg: String, error: Throwable) {
    // Passing false keeps point errors out of recordException.
    eFile(TAG_DATA, msg, error, false, TAG_POINT)
}
