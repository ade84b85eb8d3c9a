/*
 * Removes an item from the cart through the REST repository and returns the CartInfoResult sent
 * back by that call, or a Failure, both wrapped in a Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.cart.RemoveFromCartParams
import ru.lornera.android.domain.repositories.RestApiRepository

class RemoveFromCart(private val repository: RestApiRepository) :
    UseCase<CartInfoResult, RemoveFromCartParams>() {
    override suspend fun run(params: RemoveFromCartParams): Result<CartInfoResult, Failure> =
        try {
            Result.success(repository.removeFromCartAsync(params))
        } catch (e: Exception) {
            // Any Exception thrown by removeFromCartAsync, such as a network or parsing error,
            // becomes an error Result through Failure.parseError and is not rethrown.
            Result.error(Failure.parseError(e))
        }
}
