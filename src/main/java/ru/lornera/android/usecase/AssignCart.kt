/*
 * Asks the REST repository to assign a cart using the given params and wraps the outcome in a
 * Result rather than passing errors on.
 */
package ru.lornera.android.usecase

import javax.inject.Inject
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.cart.AssignCartParams
import ru.lornera.android.domain.models.cart.AssignCartResult
import ru.lornera.android.domain.repositories.RestApiRepository

@Suppress("RedundantSuspendModifier")
class AssignCart @Inject constructor( private val repository: RestApiRepository): UseCase<AssignCartResult, AssignCartParams>(){
    override suspend fun run(params: AssignCartParams): Result<AssignCartResult, Failure>{
        return try {
            // The params object goes to the repository unchanged, and its reply becomes the
            // success value.
            Result.success(repository.assignCartAsync(params))
        } catch (e: Exception){
            Result.error(Failure.parseError(e))
        }
    }
}
