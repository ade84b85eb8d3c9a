/*
 * Describes one product as a remote API returns it in JSON, mapping each snake_case key onto a
 * Kotlin property through Gson's SerializedName. Nested products in diffColor and
 * relatedByCollection reuse this same shape recursively. Sets are mapped to ItemSet, whose members
 * carry only product id and skuId through ProductResponseLight rather than full product records.
 */
package ru.lornera.android.data.remote.models.api.products

import com.google.gson.annotations.SerializedName

/**
 * Flags such as isPriceHidden and isNew, and counts such as count, stay as raw strings, so callers
 * must interpret them. Prices come in three forms: the priceRUB strings, the numeric price fields
 * and the preformatted strings.
 */
data class ProductResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("categories")
    val categories: String?,
    @SerializedName("rating")
    val rating: String?,
    @SerializedName("categories_ids")
    val categoriesIds: List<String>?,
    @SerializedName("is_price_hidden")
    val isPriceHidden: String,
    @SerializedName("priceRUB")
    val priceRUB: String?,
    @SerializedName("promo_priceRUB")
    val promoPriceRUB: String?,
    @SerializedName("price")
    val price: Double,
    @SerializedName("promo_price")
    val promoPrice: Double,
    @SerializedName("price_for_employee")
    val priceForEmployee: Double,
    @SerializedName("formatted_price")
    val formattedPrice: String,
    @SerializedName("formatted_promo_price")
    val formattedPromoPrice: String,
    @SerializedName("formatted_price_for_employee")
    val formattedPriceForEmployee: String,
    @SerializedName("is_new")
    val isNew: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("count")
    val count: String,
    @SerializedName("availability")
    val availability: String,
    @SerializedName("size")
    val size: List<List<String>>,
    @SerializedName("weight")
    val weight: List<String>,
    @SerializedName("url")
    val url: String,
    @SerializedName("imgs")
    val imgs: List<String>,
    @SerializedName("webp_imgs")
    val webpImgs: List<String>,
    @SerializedName("thumb_imgs")
    val thumbImgs: List<String>,
    @SerializedName("thumb_webp_imgs")
    val thumbWebpImgs: List<String>,

    @SerializedName("videos")
    val videos: List<String>?,
    @SerializedName("sets")
    val sets: LinkedHashMap<String, ItemSet>?,
    @SerializedName("videos_thumbnails")
    val videosThumbnails: List<String>?,
    @SerializedName("diff_color")
    val diffColor: List<ProductResponse>?,
    @SerializedName("related_by_collection")
    val relatedByCollection: List<ProductResponse>?,
    @SerializedName("type_id")
    val typeId: String?,
    @SerializedName("metal")
    val metal: List<String>?,
    @SerializedName("metal_description")
    val metalDescription: List<String>?,
    @SerializedName("vstavka")
    val vstavka: List<String>?,
    @SerializedName("vstavka_description")
    val vstavkaDescription: List<String>?,
    @SerializedName("lot_number")
    val lotNumber: Int?
){
    // In sets, each ItemSet is held in a LinkedHashMap under its JSON key, so iteration follows
    // the key order that Gson read. Percent stays a string.
    data class ItemSet(
        @SerializedName("set_id")
        val setId: String,
        @SerializedName("one_c_id")
        val oneCId: String?,
        @SerializedName("percent")
        val percent: String,
        @SerializedName("items")
        val items: List<ProductResponseLight>,
    ) {
        /**
         * Carries only the two identifiers of a set member, not its price, name or images.
         */
        data class ProductResponseLight(
            @SerializedName("id")
            val id: String,
            @SerializedName("sku_id")
            val skuId: String,
        )
    }
}
