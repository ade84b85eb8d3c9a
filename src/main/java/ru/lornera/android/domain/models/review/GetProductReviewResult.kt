/*
 * Turns a network review response into one list whose elements are either review bodies or review
 * counts, and replaces missing network values with empty strings, empty lists or zero. Callers
 * tell the two element kinds apart by type, since both extend the same empty base class.
 */
package ru.lornera.android.domain.models.review

import ru.lornera.android.data.remote.models.api.review.GetProductReviewResponse

class GetProductReviewResult : ArrayList<GetProductReviewResult.ReviewObj>(){
    companion object{
        /**
         * Keeps the response order and maps each entry to exactly one element, so the list can
         * hold any number of bodies and counts in any mix.
         */
        fun fromNetwork(response: GetProductReviewResponse): GetProductReviewResult{
            val result = GetProductReviewResult()
            // Entries carrying a count are the review counter, the rest are reviews
            response.forEach {
                if(it.count == null)
                    result.add(ReviewBody.fromNetwork(it))
                else
                    result.add(ReviewCount.fromNetwork(it))
            }
            return result
        }
    }
    /**
     * An empty base class that lets bodies and counts share one list.
     */
    open class ReviewObj
    class ReviewBody(
        val reviewImg: List<String>,
        val previewImg: List<String>,
        val rating: Int,
        val reviewTextOnly: String,
        val firstName: String,
        val lastName: String,
        val isVerified: Int,
        val createdAt: String,
        val updatedAt: String
    ): ReviewObj(){
        companion object {
            /**
             * Null image lists become new empty lists, a null rating or verification flag becomes
             * 0, and null strings become empty.
             */
            fun fromNetwork(response: GetProductReviewResponse.ReviewObj): ReviewBody{
                return ReviewBody(
                    reviewImg = response.reviewImg ?: arrayListOf(),
                    previewImg = response.previewImg ?: arrayListOf(),
                    rating = response.rating ?: 0,
                    reviewTextOnly = response.reviewTextOnly.orEmpty(),
                    firstName = response.firstName.orEmpty(),
                    lastName = response.lastName.orEmpty(),
                    isVerified = response.isVerified ?: 0,
                    createdAt = response.createdAt.orEmpty(),
                    updatedAt = response.updatedAt.orEmpty()
                )
            }
        }
    }
    class ReviewCount(
        val count: Int
    ):ReviewObj(){
        companion object {
            fun fromNetwork(response: GetProductReviewResponse.ReviewObj): ReviewCount{
                // When called from the list builder above, count is always non-null, so the zero
                // fallback only matters for other callers.
                return ReviewCount(count = response.count ?: 0)
            }
        }
    }
}
