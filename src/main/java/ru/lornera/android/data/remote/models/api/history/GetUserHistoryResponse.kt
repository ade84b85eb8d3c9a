/*
 * Describes a user's order history as read from JSON, with each order holding its line items and
 * Gson's SerializedName mapping the snake_case keys onto the properties. The response type is
 * itself an ArrayList of orders, so a top-level JSON array maps straight onto it.
 */
package ru.lornera.android.data.remote.models.api.history

import com.google.gson.annotations.SerializedName

class GetUserHistoryResponse : ArrayList<GetUserHistoryResponse.HistoryItem>() {

    /**
     * Each of these overrides only calls the ArrayList version, so list behaviour is the same as a
     * plain ArrayList.
     */
    override fun contains(element: HistoryItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: HistoryItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: HistoryItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: HistoryItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): HistoryItem {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    /**
     * One order. Only numberOrder and shippingPrice are typed nullable. Gson sets fields by
     * reflection, so a missing key can still leave a non-null property null at runtime. Prices are
     * kept as strings, as given.
     */
    data class HistoryItem(
        @SerializedName("number_order")
        val numberOrder: String?,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("order_number_from_1C")
        val orderNumberFrom1C: String,
        @SerializedName("address")
        val address: String,
        @SerializedName("delivery")
        val delivery: String,
        @SerializedName("bonuses")
        val bonuses: Int,
        @SerializedName("status")
        val status: String,
        @SerializedName("status_sign")
        val statusSign: String,
        @SerializedName("old_total_price")
        val oldTotalPrice: String,
        @SerializedName("new_total_price")
        val newTotalPrice: String,
        @SerializedName("shipper")
        val shipper: String,
        @SerializedName("shipping_price")
        val shippingPrice: String?,
        @SerializedName("items")
        val items: List<OrderItem>
    ) {
        /**
         * One product line of an order. Size, images, the per-product order number and the promo
         * price may be null.
         */
        data class OrderItem(
            @SerializedName("name")
            val name: String,
            @SerializedName("sku_id")
            val skuId: String,
            @SerializedName("size")
            val size: String?,
            @SerializedName("order_number_from_1C_for_product")
            val orderNumberFrom1CForProduct: String?,
            @SerializedName("product_quantity")
            val productQuantity: String,
            @SerializedName("images")
            val images: String?,
            @SerializedName("product_price")
            val productPrice: String,
            @SerializedName("product_promo_price")
            val productPromoPrice: String?
        )
    }
}
