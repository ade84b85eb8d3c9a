/*
 * Read-only deprecated cart line whose quantities, amounts and discount are nullable Ints
 * defaulting to null, so callers must handle missing values.
 */
package ru.lornera.android.data.remote.models.api.cart

import com.google.gson.annotations.SerializedName

@Deprecated("old class")
data class CartItem(
    @SerializedName("quantity")
    val quantity: Int? = null,
    @SerializedName("price")
    val price: Int? = null,
    @SerializedName("subtotal")
    val subtotal: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("discount")
    val discount: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("bonuses")
    val bonuses: Bonuses? = null
)
