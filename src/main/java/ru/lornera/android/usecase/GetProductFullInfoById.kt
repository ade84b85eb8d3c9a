/*
 * Loads a product's full information by id from the repository. It returns the repository's result
 * as success, or a parsed failure when the call throws.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductFullInfoById(private val repository: RestApiRepository) :
    UseCase<ProductResult, ProductInfoByIdParams>() {

    override suspend fun run(params: ProductInfoByIdParams): Result<ProductResult, Failure> {
        return try {
            Result.success(repository.getProductFullInfoByIdAsync(params))
        } catch (e: java.lang.Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
