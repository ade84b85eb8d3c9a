/*
 * Looks a product up by SKU id through the repository and returns the same ProductResult type as
 * the id-based lookups, with exceptions mapped to an error result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.products.ProductInfoBySkuIdParams
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductInfoBySkuId(private val repository: RestApiRepository) :
    UseCase<ProductResult, ProductInfoBySkuIdParams>() {

    /**
     * run is suspending, so it must be invoked from a coroutine or another suspend function.
     */
    override suspend fun run(params: ProductInfoBySkuIdParams): Result<ProductResult, Failure> {
        return try {
            Result.success(repository.getProductInfoBySkuIdAsync(params))
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
