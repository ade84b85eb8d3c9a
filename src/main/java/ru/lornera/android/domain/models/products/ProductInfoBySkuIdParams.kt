package ru.lornera.android.domain.models.products

/**
 * Lookup parameters for one product by its SKU id.
 */
class ProductInfoBySkuIdParams(
    val id: String,
)
