/*
 * Confirms the cart through the REST repository and reports the outcome as a Result holding either
 * the confirmation data or a Failure.
 */
package ru.lornera.android.usecase

import javax.inject.Inject
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.ConfirmCartParams
import ru.lornera.android.domain.models.cart.ConfirmCartResult
import ru.lornera.android.domain.repositories.RestApiRepository

class ConfirmCart @Inject constructor( private val repository: RestApiRepository): UseCase<ConfirmCartResult, ConfirmCartParams>(){
    override suspend fun run(params: ConfirmCartParams): Result<ConfirmCartResult, Failure>{
        return try {
            Result.success(repository.confirmCartAsync(params))
        } catch (e: Exception){
            // Any Exception thrown while confirming is converted here, so run does not rethrow it.
            Result.error(Failure.parseError(e))
        }
    }
}
