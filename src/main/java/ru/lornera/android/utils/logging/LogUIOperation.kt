/*
 * Logs a button click at info level under the UI tag with a COMPONENT user tag, for example Button
 * "Save" is clicked (viewName: Cart) [COMPONENT].
 */
package ru.lornera.android.utils.logging

import ru.lornera.android.utils.logging.LogUtils.TAG_COMPONENT
import ru.lornera.android.utils.logging.LogUtils.TAG_UI
import ru.lornera.android.utils.logging.LogUtils.iFile

/**
 * Логирование стандартных сообщений с указанием [LogUtils.TAG_UI].
 */
fun logButtonClickInfoMessage(viewName: String, buttonName: String) {
    iFile(TAG_UI, "Button \"$buttonName\" is clicked (viewName: $viewName)", TAG_COMPONENT)
}
