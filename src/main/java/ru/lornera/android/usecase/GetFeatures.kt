/*
 * Requests the feature set from the repository as a use case whose input type is Boolean. It
 * returns success with the repository's result, or an error built from any exception the call
 * throws.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.features.FeaturesResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetFeatures(private val repository: RestApiRepository) :
    UseCase<FeaturesResult, Boolean>() {

    override suspend fun run(params: Boolean): Result<FeaturesResult, Failure> {
        return try {
            Result.success(repository.getFeaturesAsync())
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
