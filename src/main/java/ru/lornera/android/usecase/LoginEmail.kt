/*
 * Runs an email login through the REST repository as a use case and hands back either the
 * LoginResult or a Failure, both wrapped in a Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.login.LoginEmailParams
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.repositories.RestApiRepository

class LoginEmail(private val repository: RestApiRepository) :
    UseCase<LoginResult, LoginEmailParams>() {
    override suspend fun run(params: LoginEmailParams): Result<LoginResult, Failure> =
        try {
            Result.success(repository.loginEmailAsync(params))
        } catch (e: Exception) {
            // Any Exception from loginEmailAsync is turned into an error Result by
            // Failure.parseError, so the caller gets a value instead of a thrown exception.
            Result.error(Failure.parseError(e))
        }
}
