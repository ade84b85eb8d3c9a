/*
 * Runs a phone-number login through the REST repository as a use case and hands back either the
 * LoginResult or a Failure, both wrapped in a Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.repositories.RestApiRepository

class Login(private val repository: RestApiRepository) :
    UseCase<LoginResult, LoginPhoneParams>() {
    override suspend fun run(params: LoginPhoneParams): Result<LoginResult, Failure> =
        try {
            Result.success(repository.loginPhoneAsync(params))
        } catch (e: Exception) {
            // Any Exception thrown by loginPhoneAsync is turned into an error Result by
            // Failure.parseError, so it does not reach the caller.
            Result.error(Failure.parseError(e))
        }
}
