/*
 * Runs a search request through the REST repository as a use case and returns the SearchResult or
 * a Failure, both wrapped in a Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.search.SearchParams
import ru.lornera.android.domain.models.search.SearchResult
import ru.lornera.android.domain.repositories.RestApiRepository

class Search(private val repository: RestApiRepository) : UseCase<SearchResult, SearchParams>() {
    override suspend fun run(params: SearchParams): Result<SearchResult, Failure> =
        try {
            Result.success(repository.searchAsync(params))
        } catch (e: Exception) {
            // Any Exception from searchAsync is turned into an error Result by Failure.parseError,
            // so callers handle failures as values and not as thrown exceptions.
            Result.error(Failure.parseError(e))
        }
}
