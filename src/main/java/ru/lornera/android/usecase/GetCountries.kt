/*
 * Loads the country list from the repository and reports it as a Result, so callers handle a
 * Failure value instead of catching exceptions.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetCountries(private val repository: RestApiRepository): UseCase<CountriesResult, Boolean>() {

    override suspend fun run(params: Boolean): Result<CountriesResult, Failure> {

        return try {
            // Like the category use case, this repository call takes no arguments.
            val response = repository.getCountriesAsync()
            Result.success(response)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }

    }

}
