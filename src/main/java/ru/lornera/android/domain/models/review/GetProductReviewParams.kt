/*
 * Carries the product id whose reviews are requested.
 */
package ru.lornera.android.domain.models.review

data class GetProductReviewParams(val productId: String)
