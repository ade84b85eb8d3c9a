/*
 * Applies a promo code to the cart through the REST repository and returns the CartInfoResult sent
 * back by that call, or a Failure, both wrapped in a Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.cart.SetPromocodeParams
import ru.lornera.android.domain.repositories.RestApiRepository

class SetPromocode(private val repository: RestApiRepository) :
    UseCase<CartInfoResult, SetPromocodeParams>() {
    override suspend fun run(params: SetPromocodeParams): Result<CartInfoResult, Failure> =
        try {
            Result.success(repository.setPromocodeAsync(params))
        } catch (e: Exception) {
            // Any Exception from setPromocodeAsync is turned into an error Result by
            // Failure.parseError, so a rejected or failed request reaches the caller as a value.
            Result.error(Failure.parseError(e))
        }
}
