/*
 * Gson-mapped request body holding only the non-null userIdentifier string.
 */
package ru.lornera.android.data.remote.models.api.login

import com.google.gson.annotations.SerializedName

data class LoginPhoneStep1Data(
    @SerializedName("userIdentifier")
    val userIdentifier: String,
)
