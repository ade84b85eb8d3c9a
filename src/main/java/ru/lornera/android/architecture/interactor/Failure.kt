/*
 * Turns any throwable from a call into one of four Failure kinds. Each kind's toString gives its
 * display text. parseError tests for HttpException first, then UnknownHostException. Anything
 * else, including null, becomes OtherError carrying the throwable's message.
 */
package ru.lornera.android.architecture.interactor

import com.google.gson.Gson

import java.net.UnknownHostException

import retrofit2.HttpException

import ru.lornera.android.data.remote.models.api.ErrorResponse
import ru.lornera.android.domain.models.ErrorResult
import ru.lornera.android.utils.logging.LogUtils

sealed class Failure
{
    // no more data just error without high-level code support
    object NetworkConnectionError : Failure() {
        override fun toString(): String {
            return Failure.NetworkConnectionError::class.java.simpleName
        }
    }
    // A null message prints as an empty string.
    class OtherError(private val errorMessage : String?): Failure() {
        override fun toString(): String {
            return errorMessage ?: ""
        }
    }
    class ResponseError(val response : ErrorResult): Failure() {
        override fun toString(): String {
            return response.message
        }
    }
    class HttpError(val code : Int, private val message: String): Failure() {
        override fun toString(): String {
            return message
        }
    }

    // Fallback that returns the class's simple name. Each of the four subclasses overrides it.
    override fun toString(): String {
        return this::class.java.simpleName
    }

    companion object {
        fun parseError(throwable: Throwable?): Failure {
            val isHttpException = throwable is HttpException
            val errorResponse = (throwable as? HttpException)?.response()
            // Logs every non-null throwable except HTTP 404 responses. For example, a 500
            // HttpException is logged, a 404 is not, and null never is.
            if ((!isHttpException || errorResponse?.code() != 404) && throwable != null)
                LogUtils.eFile("UI", "parseError error: ${throwable.message ?: "NO_MESSAGE"}", throwable, false, "ERROR")
            return if (isHttpException) {
                // This default stays when the error body is absent or cannot be parsed as
                // ErrorResponse. Parse exceptions are swallowed. OkHttp's string() consumes the
                // body, so it is read only once.
                var message = "no data found"
                (throwable as HttpException).response()?.errorBody()?.string()?.let{
                    try {
                        message = Gson().fromJson(it, ErrorResponse::class.java).error.message
                    } catch (t: Exception){}
                }
                Failure.HttpError(throwable.code(), message)
            }else if(throwable is UnknownHostException){
                // UnknownHostException, which signals a failed DNS lookup, maps to the shared
                // singleton.
                Failure.NetworkConnectionError
            }
            else Failure.OtherError(throwable?.message)
        }
    }

}
