/*
 * Converts a network login response into a serializable domain result holding OTP limits, required
 * data, the user and any error. A null response still yields a LoginResult, with every field null.
 * The nested User and LoginError types each provide their own fromNetwork mapper, which the outer
 * mapper calls. Implementing Serializable lets the result and its nested types go through Java
 * serialization.
 */
package ru.lornera.android.domain.models.login

import java.io.Serializable

import ru.lornera.android.data.remote.models.api.login.LoginResponse

class LoginResult(
    var timeout: Int?,
    var attemptsLeft: Int?,
    var message: String?,
    var codeLength: Int?,
    var dataRequired: List<String>?,
    var user: User?,
    val error: LoginError?,
    val state: String?,
) : Serializable {

    companion object {
        /**
         * The OTP fields are read from the nested otp object, so a response without otp leaves all
         * four null.
         */
        fun fromNetwork(loginResponse: LoginResponse?): LoginResult {
            return LoginResult(
                timeout = loginResponse?.otp?.timeout,
                attemptsLeft = loginResponse?.otp?.attemptsLeft,
                message = loginResponse?.otp?.message,
                codeLength = loginResponse?.otp?.codeLength,
                dataRequired = loginResponse?.dataRequired,
                user = User.fromNetwork(loginResponse),
                error = LoginError.fromNetwork(loginResponse?.error),
                state = loginResponse?.state,
            )
        }
    }

    data class User(
        var id: Int?,
        var name: String?,
        var phone: String?,
        var email: String?,
        var birthday: String?,
    ) : Serializable {
        companion object {
            /**
             * Reads the user fields from the top-level response rather than from a nested object,
             * so User is null only when the response is null. With a non-null response, a User
             * object is always built, even if all its fields are null.
             */
            fun fromNetwork(user: LoginResponse?): User? {
                return user?.let {
                    User(
                        user.userIdentifier,
                        user.name,
                        user.phone,
                        user.email,
                        user.birthday,
                    )
                }
            }
        }
    }


    data class LoginError(
        var code: Int?,
        var message: String?,
    ) : Serializable {

        companion object {
            /**
             * Returns null when the response carries no error, which lets callers treat a non-null
             * error as failure.
             */
            fun fromNetwork(response: LoginResponse.LoginError?): LoginError? {
                return response?.let { LoginError(response.code, response.message) }
            }
        }
    }
}
