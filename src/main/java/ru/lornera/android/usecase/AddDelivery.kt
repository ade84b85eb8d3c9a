/*
 * Sends delivery parameters to the REST repository and returns the resulting cart info, turning
 * any thrown exception into a Failure instead of letting it escape.
 */
package ru.lornera.android.usecase

import javax.inject.Inject
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.AddDeliveryParams
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.repositories.RestApiRepository

@Suppress("RedundantSuspendModifier")
class AddDelivery @Inject constructor( private val repository: RestApiRepository): UseCase<CartInfoResult, AddDeliveryParams>(){
    override suspend fun run(params: AddDeliveryParams): Result<CartInfoResult, Failure>{
        return try {
            Result.success(repository.addDeliveryAsync(params))
        } catch (e: Exception){
            // Failure.parseError decides the kind of failure from the caught exception.
            Result.error(Failure.parseError(e))
        }
    }
}
