package ru.lornera.android.domain.models.login

/**
 * E-mail login; the e-mail is the username the server checks the password against.
 */
class LoginEmailParams(
    val email: String,
    val password: String,
) {
    val username: String
        get() = email
}
