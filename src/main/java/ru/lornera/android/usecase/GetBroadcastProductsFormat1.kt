/*
 * Fetches broadcast products in the first response format through the repository and returns the
 * outcome as a Result. It takes the same params type as the second-format use case but returns a
 * different result type.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.broadcast.BroadcastProductsAPIFormat1Result
import ru.lornera.android.domain.models.broadcast.BroadcastProductsParams
import ru.lornera.android.domain.repositories.RestApiRepository

class GetBroadcastProductsFormat1(private val repository: RestApiRepository): UseCase<BroadcastProductsAPIFormat1Result, BroadcastProductsParams>() {

    override suspend fun run(params: BroadcastProductsParams): Result<BroadcastProductsAPIFormat1Result, Failure> {

        return try {
            // If this call throws an Exception, Result.success is never reached and the catch
            // builds the error Result instead.
            val response = repository.getBroadcastProductsFormat1(params)
            Result.success(response)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }

    }


}
