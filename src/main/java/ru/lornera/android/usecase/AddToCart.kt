/*
 * Adds an item to the cart through the REST repository, passing the params through unchanged and
 * returning the updated cart info as a success Result.
 */
package ru.lornera.android.usecase

import javax.inject.Inject
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.AddToCartParams
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.repositories.RestApiRepository

@Suppress("RedundantSuspendModifier")
class AddToCart @Inject constructor(private val repository: RestApiRepository) : UseCase<CartInfoResult, AddToCartParams>(){
    override suspend fun run(params: AddToCartParams): Result<CartInfoResult, Failure>{
        return try {
            Result.success(repository.addToCartAsync(params))
        } catch (e: Exception){
            // Any Exception from the call ends here as an error Result.
            Result.error(Failure.parseError(e))
        }
    }
}
