/*
 * Request parameters for fetching one product by id, with optional country.
 */
package ru.lornera.android.domain.models.products

class ProductInfoByIdParams(
    val id: String,
    val country: String?,
)
