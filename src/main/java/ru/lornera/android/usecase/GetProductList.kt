/*
 * Fetches a product list through RestApiRepository and reports the outcome as a Result, so callers
 * handle a failed call as a value instead of catching an exception.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.products.ProductListParams
import ru.lornera.android.domain.models.products.ProductListResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductList(private val repository: RestApiRepository) :
    UseCase<ProductListResult, ProductListParams>() {
    override suspend fun run(params: ProductListParams): Result<ProductListResult, Failure> {
        return try {
            val result = repository.getProductListAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }

    }
}
