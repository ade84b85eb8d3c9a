/*
 * Mutable deprecated cart model in which every field is nullable and defaults to null, so a
 * partial object can be built and filled in later. Each JSON key matches its property name.
 */
package ru.lornera.android.data.remote.models.api.cart

import com.google.gson.annotations.SerializedName

@Deprecated("old class")
data class CartData(
    @SerializedName("cityKladr")
    var cityKladr: String? = null,
    @SerializedName("fiasCode")
    var fiasCode: String? = null,
    @SerializedName("deliveryId")
    var deliveryId: Any? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("externalUserId")
    var externalUserId: String? = null,
    @SerializedName("paymentId")
    var paymentId: Any? = null,
    @SerializedName("promocode")
    var promocode: String? = null,
    @SerializedName("loyaltyCard")
    var loyaltyCard: String? = null,
    @SerializedName("items")
    var items: List<CartItemData>? = null,
    @SerializedName("preferredPickupId")
    var preferredPickupId: Any? = null
)
