/*
 * Gson-mapped response model whose top-level fields are all nullable, so any of them may be
 * absent; nested Otp and LoginError objects carry their own message strings.
 */
package ru.lornera.android.data.remote.models.api.login

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("otp")
    val otp: Otp?,
    @SerializedName("dataRequired")
    val dataRequired: List<String>?,
    @SerializedName("error")
    val error: LoginError?,
    @SerializedName("userIdentifier")
    val userIdentifier: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("birthday")
    val birthday: String?,
    @SerializedName("state")
    val state: String?
) {
    /**
     * Nested OTP details; only message is declared non-null.
     */
    data class Otp(
        @SerializedName("timeout")
        val timeout: Int?,
        @SerializedName("attemptsLeft")
        val attemptsLeft: Int?,
        @SerializedName("message")
        val message: String,
        @SerializedName("codeLength")
        val codeLength: Int?
    )

    data class LoginError(
        @SerializedName("code")
        val code: Int?,
        @SerializedName("message")
        val message: String
    )

}
