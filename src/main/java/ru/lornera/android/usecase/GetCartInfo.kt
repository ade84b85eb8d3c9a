/*
 * Requests cart information for the given GetCartInfoParams from the repository. It returns the
 * answer as a successful Result, or an error Result built from any Exception the request throws.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.cart.GetCartInfoParams
import ru.lornera.android.domain.repositories.RestApiRepository

class GetCartInfo(private val repository: RestApiRepository): UseCase<CartInfoResult, GetCartInfoParams>() {

    override suspend fun run(params: GetCartInfoParams): Result<CartInfoResult, Failure> {

        return try {
            val response = repository.getCartInfoAsync(params)
            // Reached only when the repository call returned without throwing.
            Result.success(response)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }

    }

}
