/*
 * Fetches popular products from the REST repository in one call and returns them as a Result,
 * turning any exception into a Failure.
 */
package ru.lornera.android.usecase

import javax.inject.Inject
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.products.PopularProductsResult
import ru.lornera.android.domain.repositories.RestApiRepository

@Suppress("RedundantSuspendModifier")
class Get30PopularProducts @Inject constructor(private val repository: RestApiRepository): UseCase<PopularProductsResult, Boolean>(){
    override suspend fun run(params: Boolean): Result<PopularProductsResult, Failure>{
        return try {
            Result.success(repository.get30PopularProductsAsync())
        } catch (e: Exception){
            // Failure.parseError maps the caught exception to the Failure that the caller
            // receives.
            Result.error(Failure.parseError(e))
        }
    }
}
