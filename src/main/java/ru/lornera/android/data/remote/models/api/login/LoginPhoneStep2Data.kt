/*
 * Gson-mapped request body pairing a non-null userIdentifier with a non-null otp string.
 */
package ru.lornera.android.data.remote.models.api.login

import com.google.gson.annotations.SerializedName

data class LoginPhoneStep2Data(
    @SerializedName("userIdentifier")
    val userIdentifier: String,
    @SerializedName("otp")
    val otp: String,
)
