package ru.lornera.android.utils.logging

/** Логгеры. */
object LogNames {
    /**
     * Логгер для записи событий в файл.
     */
    const val FILE = "filelog"
}
