/*
 * Fetches a delivery's state through the repository and reports the outcome as a Result, so
 * callers branch on success or error rather than handling exceptions.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.delivery.GetDeliveryStateParams
import ru.lornera.android.domain.models.delivery.GetDeliveryStateResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetDeliveryState(private val repository: RestApiRepository) :
    UseCase<GetDeliveryStateResult, GetDeliveryStateParams>() {

    override suspend fun run(params: GetDeliveryStateParams): Result<GetDeliveryStateResult, Failure> {
        return try {
            Result.success(repository.getDeliveryStateAsync(params))
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
