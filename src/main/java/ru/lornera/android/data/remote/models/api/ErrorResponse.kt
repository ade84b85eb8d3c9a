/*
 * Gson model of an error body whose nested object carries the message text.
 */
package ru.lornera.android.data.remote.models.api

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @field:SerializedName("error") val error: Error
) {
    data class Error(
        @field:SerializedName("message") val message: String
    )
}
