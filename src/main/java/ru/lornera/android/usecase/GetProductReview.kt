/*
 * Loads product reviews for the given GetProductReviewParams from RestApiRepository and wraps the
 * returned GetProductReviewResult in a success Result.
 */
package ru.lornera.android.usecase

import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.interactor.Result
import ru.lornera.android.architecture.interactor.UseCase
import ru.lornera.android.domain.models.review.GetProductReviewParams
import ru.lornera.android.domain.models.review.GetProductReviewResult
import ru.lornera.android.domain.repositories.RestApiRepository

class GetProductReview(private val repository: RestApiRepository) :
    UseCase<GetProductReviewResult, GetProductReviewParams>() {
    override suspend fun run(params: GetProductReviewParams): Result<GetProductReviewResult, Failure> {
        return try {
            val result = repository.getProductReviewAsync(params)
            Result.success(result)
        } catch (e: Exception) {
            Result.error(Failure.parseError(e))
        }
    }
}
