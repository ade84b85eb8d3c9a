/*
 * Loads the category list from the repository and wraps it in a Result, turning any thrown
 * Exception into a Failure through Failure.parseError.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetCategories(private val repository: RestApiRepository): UseCase<CategoriesResult, Boolean>() {

    override suspend fun run(params: Boolean): Result<CategoriesResult, Failure> {
        return try {
            // Called without arguments; the response is returned as it is inside the success
            // Result.
            val response = repository.getCategoriesAsync()
            Result.success(response)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }

}
