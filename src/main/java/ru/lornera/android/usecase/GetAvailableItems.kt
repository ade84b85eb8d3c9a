/*
 * Wraps the repository's available-items request in a use case, so callers get a Result holding
 * either the AvailabilityResponse or a Failure instead of an exception.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.data.remote.models.api.availability.AvailabilityData
import ru.lornera.android.data.remote.models.api.availability.AvailabilityResponse
import ru.lornera.android.domain.repositories.RestApiRepository

class GetAvailableItems(private val repository: RestApiRepository): UseCase<AvailabilityResponse, AvailabilityData>() {

    override suspend fun run(params: AvailabilityData): Result<AvailabilityResponse, Failure> {
        return try {
            // The AvailabilityData params go to the repository unchanged, and any Exception thrown
            // here skips the success branch and lands in the catch below.
            val response = repository.getAvailableItemsAsync(params)
            Result.success(response)

        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }

}
