/*
 * Loads a product's information by id from the repository. It takes the same parameter and result
 * types as the full-info use case but calls a different repository method.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductInfoById(private val repository: RestApiRepository) :
    UseCase<ProductResult, ProductInfoByIdParams>() {

    override suspend fun run(params: ProductInfoByIdParams): Result<ProductResult, Failure> {
        return try {
            // Result.success is built only after the suspend call returns, so a thrown exception
            // goes straight to the catch.
            Result.success(repository.getProductInfoByIdAsync(params))
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
