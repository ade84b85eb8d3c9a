/*
 * Wraps the repository's deliveries request as a use case. It turns the repository's reply into a
 * success result, and any thrown exception into an error result, instead of letting the exception
 * escape.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesData
import ru.lornera.android.data.remote.models.api.deliveries.DeliveriesResponse
import ru.lornera.android.domain.repositories.RestApiRepository

class GetDeliveries(private val repository: RestApiRepository) :
    UseCase<DeliveriesResponse, DeliveriesData>() {

    /**
     * params is passed unchanged to the repository call.
     */
    override suspend fun run(params: DeliveriesData): Result<DeliveriesResponse, Failure> {
        return try {
            Result.success(repository.getDeliveriesAsync(params))
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
