/*
 * Request parameters for a filtered, sorted and paged product list query.
 */
package ru.lornera.android.domain.models.products

class ProductListParams(
    val categoryIds: List<Int>,
    val featureIds: List<Int>,
    val orderBy: String,
    val orderByType: String,
    val limit: Int,
    val page: Int,
    val country: String,
    val price: String?,
)
