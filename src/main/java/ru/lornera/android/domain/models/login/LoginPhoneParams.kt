/*
 * Input fields for a phone login request, including step number and optional OTP.
 */
package ru.lornera.android.domain.models.login

class LoginPhoneParams(
    val step: Int,
    val phone: String,
    val fullName: String?,
    val email: String?,
    val otp: String?,
    val subscribe: String?,
)
