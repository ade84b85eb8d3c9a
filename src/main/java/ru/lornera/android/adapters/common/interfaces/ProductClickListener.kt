/*
 * Callback reporting a tapped product by id, name, URL and recommended flag.
 */
package ru.lornera.android.adapters.common.interfaces

interface ProductClickListener {
    fun onProductClick(productId: String, productName: String, productUrl: String, fromRecommended: Boolean)
}
