/*
 * Inline wrappers that log refund messages under the DATA tag with a REFUND user tag, to both the
 * device log and the file.
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_DATA
import ru.lornera.android.utils.logging.LogUtils.TAG_REFUND
import ru.lornera.android.utils.logging.LogUtils.eFile
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование ошибок с указанием компонента [LogUtils.TAG_REFUND].
 */
inline fun logRefundInfoMessage(msg: String) {
    iFile(TAG_DATA, msg, TAG_REFUND)
}

inline fun logRefundErrorMessage(msg: String, error: Throwable) {
    // Passing false keeps refund errors out of recordException.
    eFile(TAG_DATA, msg, error, false, TAG_REFUND)
}
