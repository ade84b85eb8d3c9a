/*
 * Fetches collections for the given CollectionsParams through the repository. It returns a Result
 * that holds either the CollectionsResult or a Failure parsed from the thrown Exception.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.collections.CollectionsParams
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetCollections(private val repository: RestApiRepository): UseCase<CollectionsResult, CollectionsParams>() {

    override suspend fun run(params: CollectionsParams): Result<CollectionsResult, Failure> {

        return try {
            // The params object goes to the repository unchanged; this class adds no filtering or
            // paging of its own.
            val result = repository.getCollectionsAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }

    }

}
