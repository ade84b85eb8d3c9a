package ru.lornera.android.data.remote.interceptors

import okhttp3.logging.HttpLoggingInterceptor
import ru.lornera.android.utils.logging.LogUtils

/**
 * Interceptor для логирования HTTP запросов и ответов.
 *
 * Обертка над HttpLoggingInterceptor, которая передает сообщения в LogUtils.iFile.
 */
object LoggingInterceptor {

    /**
     * Создает и возвращает настроенный экземпляр HttpLoggingInterceptor.
     *
     * @param tag Тег для логов.
     * @param level Уровень логирования.
     */
    fun create(tag: String, level: HttpLoggingInterceptor.Level): HttpLoggingInterceptor {
        // Every line HttpLoggingInterceptor produces goes to LogUtils.iFile under the given tag,
        // so at BODY level full request and response bodies reach that log.
        val interceptor = HttpLoggingInterceptor { message ->
            LogUtils.iFile(tag, message)
        }
        interceptor.level = level
        return interceptor
    }
}
