/*
 * Describes the JSON shape of one product as Gson reads it. Each property is bound to its wire key
 * by @SerializedName, so Kotlin names can differ from the keys, as with vstavka or priceRUB.
 * Nested products in diff_color and related_by_collection reuse this same class recursively, and
 * sets hold lighter item references. Nullable types mark keys the model allows to be absent or
 * null; the rest are declared non-null.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

/**
 * Prices arrive in two forms: as numbers in price, promo_price and price_for_employee, and as
 * strings in the RUB and formatted fields, so callers pick the form they need. Flags such as
 * is_price_hidden and is_new stay strings and are not converted to booleans here.
 */
data class ProductResponseV2(
    @SerializedName("id") val id: String,
    @SerializedName("sku_id") val skuId: String?,
    @SerializedName("categories") val categories: String?,
    @SerializedName("categories_ids") val categoriesIds: List<String>?,
    @SerializedName("is_price_hidden") val isPriceHidden: String,
    @SerializedName("priceRUB") val priceRUB: String?,
    @SerializedName("promo_priceRUB") val promoPriceRUB: String?,
    @SerializedName("price") val price: Double,
    @SerializedName("rating") val rating: String?,
    @SerializedName("promo_price") val promoPrice: Double,
    @SerializedName("price_for_employee") val priceForEmployee: Double,
    @SerializedName("formatted_price") val formattedPrice: String?,
    @SerializedName("formatted_promo_price") val formattedPromoPrice: String?,
    @SerializedName("formatted_price_for_employee") val formattedPriceForEmployee: String?,
    @SerializedName("is_new") val isNew: String?,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("count") val count: String,
    @SerializedName("availability") val availability: String?,
    @SerializedName("size") val size: List<String>,
    @SerializedName("weight") val weight: List<String>,
    @SerializedName("url") val url: String,
    @SerializedName("imgs") val imgs: List<String>,
    @SerializedName("webp_imgs") val webpImgs: List<String>,
    @SerializedName("thumb_imgs") val thumbImgs: List<String>,
    @SerializedName("thumb_webp_imgs") val thumbWebpImgs: List<String>,
    @SerializedName("videos") val videos: List<String>?,
    @SerializedName("sets") val sets: LinkedHashMap<String, ItemSet>?,
    @SerializedName("videos_thumbnails") val videosThumbnails: List<String>?,
    @SerializedName("diff_color") val diffColor: List<ProductResponseV2>?,
    @SerializedName("related_by_collection") val relatedByCollection: List<ProductResponseV2>?,
    @SerializedName("type_id") val typeId: String?,
    @SerializedName("metal") val metal: List<String>?,
    @SerializedName("metal_description") val metalDescription: List<String>?,
    @SerializedName("vstavka") val vstavka: List<String>?,
    @SerializedName("vstavka_description") val vstavkaDescription: List<String>?,
    @SerializedName("lot_number") val lotNumber: Int?
) {
    // One value of the sets map. Because sets is declared as a LinkedHashMap, its entries keep the
    // key order of the JSON object. percent is kept as a string, not a number.
    data class ItemSet(
        @SerializedName("set_id") val setId: String,
        @SerializedName("one_c_id") val oneCId: String?,
        @SerializedName("percent") val percent: String,
        @SerializedName("items") val items: List<ProductResponseLight>
    ) {
        /**
         * Points to a set member by id and sku_id only, without the other product fields.
         */
        data class ProductResponseLight(
            @SerializedName("id") val id: String,
            @SerializedName("sku_id") val skuId: String,
        )
    }
}
