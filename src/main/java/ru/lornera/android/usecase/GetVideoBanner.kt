/*
 * Loads the video banner and wraps it in a Result, turning any thrown Exception into a Failure
 * through Failure.parseError.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetVideoBanner(private val repository: RestApiRepository) :
    UseCase<GetVideoBannerResult, Boolean>() {
    /**
     * getVideoBannerAsync takes no arguments, so run sends the same request on every call.
     */
    override suspend fun run(params: Boolean): Result<GetVideoBannerResult, Failure> {
        return try {
            val result = repository.getVideoBannerAsync()
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
