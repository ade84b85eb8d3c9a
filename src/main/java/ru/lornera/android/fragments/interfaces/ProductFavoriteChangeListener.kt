package ru.lornera.android.fragments.interfaces

import ru.lornera.android.domain.models.products.ProductResult

/**
 * Notified with the product whose favorite state has just changed.
 */
interface ProductFavoriteChangeListener {

    fun onProductFavoriteChanged(
        product: ProductResult
    )

}
