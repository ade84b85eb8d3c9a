package ru.lornera.android.fragments.interfaces

import ru.lornera.android.domain.models.products.ProductResult

/**
 * Callbacks for a product's cart button: one to add it, one once added.
 */
interface AddProductToCartClickListener {

    fun onAddProductToCartClick(product: ProductResult)

    fun onAddedProductToCartClick(
        product: ProductResult
    )

}
