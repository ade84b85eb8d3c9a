/*
 * Inline wrappers that log user-location messages under the DATA tag with a USER_LOCATION user
 * tag, to both the device log and the file.
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_DATA
import ru.lornera.android.utils.logging.LogUtils.TAG_USER_LOC
import ru.lornera.android.utils.logging.LogUtils.eFile
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование ошибок с указанием компонента [LogUtils.TAG_USER_LOC].
 */
inline fun log_UserLocation_Info_Message(msg: String) {
    iFile(TAG_DATA, msg, TAG_USER_LOC)
}

inline fun log_UserLocation_Error_Message(msg: String, error: Throwable) {
    // Passing false keeps these errors out of recordException.
    eFile(TAG_DATA, msg, error, false, TAG_USER_LOC)
}
