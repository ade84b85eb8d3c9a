/*
 * Requests user data with UserDataParams and, as the UseCase type arguments declare, yields it as
 * a LoginResult rather than a separate user-data type.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.user.UserDataParams
import ru.lornera.android.domain.repositories.RestApiRepository

class GetUserData(private val repository: RestApiRepository) :
    UseCase<LoginResult, UserDataParams>() {

    /**
     * A successful response passes through unchanged, and any Exception is mapped by
     * Failure.parseError into the error branch.
     */
    override suspend fun run(params: UserDataParams): Result<LoginResult, Failure> {
        return try {
            val result = repository.getUserDataAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }

}
