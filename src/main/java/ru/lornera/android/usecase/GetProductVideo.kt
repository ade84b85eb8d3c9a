/*
 * Loads product videos the same way: run passes its params straight to getProductVideoAsync and
 * returns the response as Result.success.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.video.GetProductVideoParams
import ru.lornera.android.domain.models.video.GetProductVideoResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductVideo(private val repository: RestApiRepository) :
    UseCase<GetProductVideoResult, GetProductVideoParams>() {
    override suspend fun run(params: GetProductVideoParams): Result<GetProductVideoResult, Failure> {
        return try {
            val result = repository.getProductVideoAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
