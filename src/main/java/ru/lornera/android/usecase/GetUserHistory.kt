/*
 * Fetches the user's history through RestApiRepository, returning GetUserHistoryResult on success
 * and a Failure when the repository call throws.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.history.GetUserHistoryParams
import ru.lornera.android.domain.models.history.GetUserHistoryResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetUserHistory(private val repository: RestApiRepository) :
    UseCase<GetUserHistoryResult, GetUserHistoryParams>() {

    override suspend fun run(params: GetUserHistoryParams): Result<GetUserHistoryResult, Failure> {
        return try {
            // Nothing is checked or transformed here: the params go to getUserHistoryAsync exactly
            // as received, and its result is returned unchanged.
            val result = repository.getUserHistoryAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }

}
