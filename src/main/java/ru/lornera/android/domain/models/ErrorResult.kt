/*
 * Holds a mutable error message for the domain layer.
 */
package ru.lornera.android.domain.models

import ru.lornera.android.data.remote.models.api.ErrorResponse

class ErrorResult(
    var message: String
) {
    companion object {
        /**
         * Takes the message from the response's nested error object.
         */
        fun fromNetwork(errorResponse: ErrorResponse): ErrorResult {
            return ErrorResult(
                message = errorResponse.error.message
            )
        }
    }
}
