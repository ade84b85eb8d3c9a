/*
 * Builds each log line from a message and optional user tags. It writes that line to the Android
 * log, and the *File variants also write it to the slf4j logger named by LogNames.FILE with the
 * Android tag as a prefix. getFullMessage produces every line: the message, a space, then each
 * user tag in brackets. eFile can also hand an error to recordException before the file write. The
 * plain d, e and i methods write nothing to the file logger.
 */
package ru.lornera.android.utils.logging

import android.util.Log

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Утилита для логирования данных в консоль устройства или в файл.
 *
 * Упрощает передачу несколько тегов для фильтрации сообщений при просмотре на устройстве.
 */
object LogUtils {
    const val TAG_ERROR = "ERROR"
    const val TAG_NET = "NET"
    const val TAG_BATTERY = "BATTERY"
    const val TAG_PHOTO = "PHOTO"

    const val TAG_USER = "TAG_USER"
    const val TAG_APP = "APP"
    const val TAG_DATA = "DATA"
    const val TAG_COMPONENT = "COMPONENT"
    const val TAG_MONITORING = "MONITORING"
    const val TAG_JOB = "JOB"
    const val TAG_FILTER = "TAG_FILTER"
    const val TAG_UI = "UI"

    const val TAG_ORDER = "ORDER"
    const val TAG_POINT = "POINT"
    const val TAG_REFUND = "REFUND"
    const val TAG_LOC_PROVIDER = "LOC_PROVIDER"
    const val TAG_USER_LOC = "USER_LOCATION"

    /** Файловый логгер.
     * Использовать в дополнение к стандартным логгерам (пример [LogUtils.dFile]) */
    private val fileLog: Logger = LoggerFactory.getLogger(LogNames.FILE)


    //------------------------------------------------------------------------------------------
    /**
     * Запись в стандартный лог и одновременно в файл [LogNames.FILE].
     */

    fun dFile(tag: String, msg: String, vararg userTags: String) {
        // A message "Saved" with user tags ORDER and POINT becomes "Saved [ORDER][POINT]".
        val internalMsg = getFullMessage(msg, *userTags)
        Log.d(tag, internalMsg)

        // The file logger is a single named logger, so the tag goes into the text, as in "DATA:
        // Saved [ORDER]".
        val fileMsg = String.format("%s: %s", tag, internalMsg)
        fileLog.debug(fileMsg)
    }

    fun eFile(
        tag: String,
        msg: String,
        error: Throwable,
        isCritical: Boolean,
        vararg userTags: String
    ) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.e(tag, internalMsg, error)

        // Only critical errors reach recordException; the device log and the file log record the
        // error either way.
        if (isCritical) {
            recordException(Log.ERROR, msg, error)
        }

        val fileMsg = String.format("%s: %s", tag, internalMsg)
        // The throwable is passed separately so the file logger can record its stack trace.
        fileLog.error(fileMsg, error)
    }

    fun iFile(tag: String, msg: String, vararg userTags: String) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.i(tag, internalMsg)

        val fileMsg = String.format("%s: %s", tag, internalMsg)
        fileLog.info(fileMsg)
    }

    fun wFile(tag: String, msg: String, vararg userTags: String) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.w(tag, internalMsg)

        val fileMsg = String.format("%s: %s", tag, internalMsg)
        fileLog.warn(fileMsg)
    }


    //------------------------------------------------------------------------------------------
    /**
     * Запись на стандартный логгер.
     */

    fun d(tag: String, msg: String, vararg userTags: String) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.d(tag, internalMsg)
    }

    fun e(tag: String, msg: String, throwable: Throwable, vararg userTags: String) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.e(tag, internalMsg, throwable)
    }

    fun i(tag: String, msg: String, vararg userTags: String) {
        val internalMsg = getFullMessage(msg, *userTags)
        Log.i(tag, internalMsg)
    }


    //------------------------------------------------------------------------------------------
    private fun getFullMessage(msg: String?, vararg userTags: String): String {
        var msg: String? = msg

        // A null message falls back to an empty string, so the line still carries its tags.
        if (msg == null) {
            msg = ""
        }
        // The initial capacity is only the message length; the builder grows to fit the space and
        // the tags.
        val sb = StringBuilder(msg.length)

        try {
            sb.append(msg)
            sb.append(" ")
        } catch (e: Exception) {
            sb.append("ERROR ON APPEND MESSAGE: ${e.message}")
        }

        // With no user tags the result keeps its trailing space, so "Saved" becomes "Saved ".
        for (s in userTags) {
            sb.append(String.format("[%s]", s))
        }

        return sb.toString()
    }

    private fun recordException(priority: Int, message: String?, throwable: Throwable?) {
        if (priority == Log.ERROR && throwable == null) {
            Exception(message)
        }
    }
}
