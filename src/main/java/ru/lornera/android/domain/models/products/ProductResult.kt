/*
 * ProductResult is a Serializable product model built from either of two network response shapes,
 * ProductResponse or ProductResponseV2. Each fromNetwork overload in the companion copies most
 * fields across, turns &quot; into a double quote, swaps some nulls for empty values, and builds
 * nested products for the diffColor and relatedByCollection lists by calling fromNetwork again.
 * The nested ItemSet and ProductResultLight types hold product sets, and only the ProductResponse
 * path fills them. isAvailable gives a verdict from the price and the hidden-price flag.
 */
package ru.lornera.android.domain.models.products

import java.io.Serializable
import ru.lornera.android.data.remote.models.api.products.ProductResponse
import ru.lornera.android.data.remote.models.api.products.ProductResponseV2

/**
 * Every property is a var, so callers can change a converted instance in place. Because it is a
 * data class, equality and copy cover all constructor properties, including the nested product
 * lists.
 */
data class ProductResult(
    var id: String,
    var skuId: String,
    var categories: String?,
    var categoriesIds: List<String>?,
    var isPriceHidden: String,
    var priceRUB: String?,
    var promoPriceRUB: String?,
    var price: Double,
    var promoPrice: Double,
    var priceForEmployee: Double,
    var formattedPrice: String,
    var formattedPromoPrice: String,
    var formattedPriceForEmployee: String,
    var isNew: String?,
    var name: String,
    var description: String?,
    var count: String,
    var availability: String,
    var size: List<String>,
    var weight: List<String>,
    var url: String,
    var imgs: List<String>,
    var webpImgs: List<String>,
    var thumbImgs: List<String>,
    var thumbWebpImgs: List<String>,
    var videos: List<String>?,
    var sets: LinkedHashMap<String, ItemSet>?,
    var videosThumbnails: List<String>?,
    var diffColor: List<ProductResult>,
    var relatedByCollection: List<ProductResult>,
    var typeId: String?,
    var metal: List<String>?,
    var metalDescription: List<String>?,
    var vstavka: List<String>?,
    var vstavkaDescription: List<String>?,
    var isFavourite: Boolean,
    var rating: String?,
    var lotNumber: Int?
) : Serializable {

    /**
     * True only when price is strictly positive and isPriceHidden is exactly the string "0". For
     * example, price 1500.0 with flag "0" gives true, price 1500.0 with flag "1" gives false, and
     * price 0.0 gives false whatever the flag.
     */
    fun isAvailable() = price > 0 && isPriceHidden == "0"

    /**
     * A set from the response's sets map, with a percent string and member products that carry
     * only their ids.
     */
    class ItemSet(
        var setId: String,
        var oneCId: String?,
        var percent: String,
        var items: List<ProductResultLight>
    ) {
        /**
         * A bare reference to a set member that holds only id and skuId, not a full ProductResult.
         */
        class ProductResultLight(
            var id: String,
            var skuId: String,
        ) {
            companion object {
                /**
                 * Copies id and skuId straight from the response item and reads no other field.
                 */
                fun fromNetwork(product: ProductResponse.ItemSet.ProductResponseLight) = ProductResultLight(
                    id = product.id,
                    skuId = product.skuId
                )
            }
        }

        companion object {
            /**
             * Keeps the order of items by mapping each response item through
             * ProductResultLight.fromNetwork. setId, oneCId and percent pass through unchanged.
             */
            fun fromNetwork(itemSet: ProductResponse.ItemSet) = ItemSet(
                setId = itemSet.setId,
                oneCId = itemSet.oneCId,
                percent = itemSet.percent,
                items = itemSet.items.map { ProductResultLight.fromNetwork(it) }
            )
        }
    }

    companion object {
        /**
         * Only the &quot; entity is turned into a double quote in name and description. Other HTML
         * entities stay as they are. isFavourite always starts false, whatever the response holds.
         */
        fun fromNetwork(product: ProductResponse): ProductResult = ProductResult(
            id = product.id,
            skuId = product.skuId,
            categories = product.categories,
            categoriesIds = product.categoriesIds,
            isPriceHidden = product.isPriceHidden,
            priceRUB = product.priceRUB,
            promoPriceRUB = product.promoPriceRUB,
            price = product.price,
            promoPrice = product.promoPrice,
            priceForEmployee = product.priceForEmployee,
            formattedPrice = product.formattedPrice,
            formattedPromoPrice = product.formattedPromoPrice,
            formattedPriceForEmployee = product.formattedPriceForEmployee,
            isNew = product.isNew,
            name = product.name.replace("&quot;", "\""),
            description = product.description?.replace("&quot;", "\""),
            count = product.count,
            availability = product.availability,
            // keep the second element of each size entry
            size = mutableListOf<String>().apply { product.size.forEach { add(it[1]) } },
            weight = product.weight,
            url = product.url,
            imgs = product.imgs,
            webpImgs = product.thumbWebpImgs,
            thumbImgs = product.thumbImgs,
            thumbWebpImgs = product.thumbWebpImgs,
            videos = product.videos,
            sets = LinkedHashMap<String, ItemSet>().apply {
                // A null response map leaves this LinkedHashMap empty rather than null. The map
                // keeps keys in the order the response map iterates them.
                product.sets?.entries?.forEach {
                    this[it.key] = ItemSet.fromNetwork(it.value)
                }
            },
            diffColor = mutableListOf<ProductResult>().apply {
                product.diffColor?.forEach {
                    // Each nested product is converted in full by this same method, so its own
                    // diffColor and relatedByCollection lists are expanded as well. The depth
                    // follows the nesting in the response, and a null list gives an empty one.
                    add(fromNetwork(it))
                }
            },
            videosThumbnails = product.videosThumbnails,
            relatedByCollection = mutableListOf<ProductResult>().apply {
                // Related products are expanded the same way, and a null list becomes an empty
                // list.
                product.relatedByCollection?.forEach {
                    add(fromNetwork(it))
                }
            },
            typeId = product.typeId,
            metal = mutableListOf<String>().apply {
                // This and the next three lists are copied into new mutable lists, so a null in
                // the response becomes an empty list and these fields never end up null from this
                // method.
                product.metal?.let { addAll(it) }
            },
            metalDescription = mutableListOf<String>().apply {
                product.metalDescription?.let { addAll(it) }
            },
            vstavka = mutableListOf<String>().apply {
                product.vstavka?.let { addAll(it) }
            },
            vstavkaDescription = mutableListOf<String>().apply {
                product.vstavkaDescription?.let { addAll(it) }
            },
            isFavourite = false,
            rating = product.rating,
            lotNumber = product.lotNumber
        )

        /**
         * Unlike the other overload, this one turns a null skuId and null formatted prices into
         * empty strings and a null availability into "0". It passes size through as it is, without
         * picking an element from each entry, and it always leaves sets null.
         */
        fun fromNetwork(product: ProductResponseV2): ProductResult = ProductResult(
            id = product.id,
            skuId = product.skuId ?: "",
            categories = product.categories,
            categoriesIds = product.categoriesIds,
            isPriceHidden = product.isPriceHidden,
            priceRUB = product.priceRUB,
            promoPriceRUB = product.promoPriceRUB,
            price = product.price,
            promoPrice = product.promoPrice,
            priceForEmployee = product.priceForEmployee,
            formattedPrice = product.formattedPrice ?: "",
            formattedPromoPrice = product.formattedPromoPrice ?: "",
            formattedPriceForEmployee = product.formattedPriceForEmployee ?: "",
            isNew = product.isNew,
            name = product.name.replace("&quot;", "\""),
            description = product.description?.replace("&quot;", "\""),
            count = product.count,
            availability = product.availability ?: "0",
            size = product.size,
            weight = product.weight,
            url = product.url,
            imgs = product.imgs,
            webpImgs = product.thumbWebpImgs,
            thumbImgs = product.thumbImgs,
            thumbWebpImgs = product.thumbWebpImgs,
            videos = product.videos,
            sets = null,
            diffColor = mutableListOf<ProductResult>().apply {
                // Nested products go through fromNetwork again, with overload resolution picking
                // the version for each element type. A null list becomes empty.
                product.diffColor?.forEach {
                    add(fromNetwork(it))
                }
            },
            videosThumbnails = product.videosThumbnails,
            relatedByCollection = mutableListOf<ProductResult>().apply {
                product.relatedByCollection?.forEach {
                    add(fromNetwork(it))
                }
            },
            typeId = product.typeId,
            metal = mutableListOf<String>().apply {
                // As in the other overload, a null metal or insert list becomes an empty mutable
                // copy, not null.
                product.metal?.let { addAll(it) }
            },
            metalDescription = mutableListOf<String>().apply {
                product.metalDescription?.let { addAll(it) }
            },
            vstavka = mutableListOf<String>().apply {
                product.vstavka?.let { addAll(it) }
            },
            vstavkaDescription = mutableListOf<String>().apply {
                product.vstavkaDescription?.let { addAll(it) }
            },
            isFavourite = false,
            rating = product.rating,
            lotNumber = product.lotNumber
        )
    }
}
