/*
 * Sends user data through the REST repository and returns the LoginResult that comes back, the
 * same type the login use cases produce, or a Failure.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.user.SetUserDataParams
import ru.lornera.android.domain.repositories.RestApiRepository

class SetUserData(private val repository: RestApiRepository) :
    UseCase<LoginResult, SetUserDataParams>() {
    override suspend fun run(params: SetUserDataParams): Result<LoginResult, Failure> =
        try {
            Result.success(repository.setUserDataAsync(params))
        } catch (e: Exception) {
            // Any Exception thrown by setUserDataAsync becomes an error Result through
            // Failure.parseError, so the caller gets a value instead of a thrown exception.
            Result.error(Failure.parseError(e))
        }
}
