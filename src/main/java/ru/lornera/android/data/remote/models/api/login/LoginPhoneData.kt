/*
 * Gson-mapped request body where userIdentifier is non-null and fullName, email, otp and subscribe
 * are nullable strings.
 */
package ru.lornera.android.data.remote.models.api.login

import com.google.gson.annotations.SerializedName

data class LoginPhoneData(
    @SerializedName("userIdentifier")
    val userIdentifier: String,
    @SerializedName("fullName")
    val fullName: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("otp")
    val otp: String?,
    @SerializedName("subscribe")
    val subscribe: String?,
)
