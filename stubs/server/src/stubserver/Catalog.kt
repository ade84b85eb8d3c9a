// Stand-in for the shop's catalogue behind its REST server: products, features, collections, reviews,
// rules, the address directory and stock, read from the data file /stubserver/catalog.json.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.util.Locale

class ApiError(val code: Int, message: String) : Exception(message)

class Product(
    val id: String, val sku: String, val name: String, val description: String,
    val price: Int, val promo: Int, val categories: List<Int>, val features: List<Int>,
    val sizes: List<String>, val weight: String, val popularity: Int, val activatedAt: String,
    val images: Int, val video: Boolean, val stock: Map<String, Int>,
)

class Review(
    val productId: String, val firstName: String, val lastName: String, val rating: Int,
    val text: String, val photos: Int, val verified: Int, val createdAt: String,
)

class CollectionItem(
    val url: String, val name: String, val description: String, val featureIds: List<Int>,
    val categoryIds: List<Int>, val orderBy: String, val orderByType: String,
)

class Rule(val country: String, val title: String, val text: String, val startAt: String, val stopAt: String)

class Place(
    val id: String, val parent: String, val contentType: String, val name: String,
    val type: String, val typeShort: String, val zip: String,
)

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

fun JsonObject.ints(key: String): List<Int> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asInt } ?: listOf()

fun money(rub: Int): String = String.format(Locale.ROOT, "%,d", rub).replace(',', ' ') + " ₽"

class Catalog(val root: JsonObject) {
    private val gson = Gson()
    val products: List<Product> = gson.fromJson(root["products"], Array<Product>::class.java).toList()
    val reviews: List<Review> = gson.fromJson(root["reviews"], Array<Review>::class.java).toList()
    val collections: List<CollectionItem> = gson.fromJson(root["collections"], Array<CollectionItem>::class.java).toList()
    val rules: List<Rule> = gson.fromJson(root["rules"], Array<Rule>::class.java).toList()
    val places: List<Place> = gson.fromJson(root["kladr"], Array<Place>::class.java).toList()
    val efir: List<String> = gson.fromJson(root["efir"], Array<String>::class.java).toList()

    /** Feature id -> its group ("metal", "insert", ...) and title. */
    private val features = root["features"].asJsonObject.entrySet().flatMap { (group, values) ->
        values.asJsonObject.entrySet().map { (id, v) -> id.toInt() to (group to v.asJsonArray[1].asString) }
    }.toMap()
    private val newest = products.maxOf { LocalDate.parse(it.activatedAt) }

    fun json(key: String): JsonElement = root[key]

    fun find(id: String?): Product =
        products.firstOrNull { it.id == id } ?: products.firstOrNull { it.sku == id } ?: throw ApiError(404, "Товар не найден")

    /** The price the buyer pays: the promo price when there is one. */
    fun pay(p: Product) = if (p.promo > 0) p.promo else p.price

    private fun discount(p: Product) = (p.price - pay(p)) * 100 / p.price

    private fun rating(id: String) = reviews.filter { it.productId == id }.map { it.rating }.takeIf { it.isNotEmpty() }?.average()

    /** Features of the product, with the "discount" feature while it has a promo price. */
    fun featuresOf(p: Product) = if (p.promo > 0) p.features + 1301 else p.features

    private fun titles(p: Product, group: String) = p.features.mapNotNull { features[it]?.takeIf { f -> f.first == group }?.second }

    private fun sizeId(label: String) = features.entries.first { it.value.first == "size_weight" && it.value.second == label }.key.toString()

    fun productJson(p: Product, full: Boolean = false, v2: Boolean = false): Map<String, Any?> {
        val img = (1..p.images).map { "/upload/p/${p.id}/$it" }
        val count = p.stock.values.sum()
        val employee = p.price * 7 / 10
        val related = if (full) products.filter { o -> o.id != p.id && titles(o, "collection") == titles(p, "collection") }.take(6) else listOf()
        return linkedMapOf(
            "id" to p.id, "sku_id" to p.sku,
            "categories" to root["categories"].asJsonArray.map { it.asJsonObject }.filter { it.int("id") in p.categories }.joinToString(", ") { it.str("name")!! },
            "rating" to rating(p.id)?.let { String.format(Locale.ROOT, "%.1f", it) },
            "categories_ids" to (listOf(218) + p.categories).map { it.toString() },
            "is_price_hidden" to "0", "priceRUB" to p.price.toString(), "promo_priceRUB" to p.promo.toString(),
            "price" to p.price, "promo_price" to p.promo, "price_for_employee" to employee,
            "formatted_price" to money(p.price), "formatted_promo_price" to money(p.promo), "formatted_price_for_employee" to money(employee),
            "is_new" to if (LocalDate.parse(p.activatedAt).plusDays(90) > newest) "1" else "0",
            "name" to p.name, "description" to p.description,
            "count" to count.toString(), "availability" to if (count > 0) "1" else "0",
            "size" to if (v2) p.sizes else p.sizes.map { listOf(sizeId(it), it) },
            "weight" to listOf(p.weight), "url" to "/catalog/${p.id}/",
            "imgs" to img.map { "$it.jpg" }, "webp_imgs" to img.map { "$it.webp" },
            "thumb_imgs" to img.map { "${it}_thumb.jpg" }, "thumb_webp_imgs" to img.map { "${it}_thumb.webp" },
            "videos" to if (p.video) listOf("/upload/p/${p.id}/video.mp4") else listOf(),
            "videos_thumbnails" to if (p.video) listOf("/upload/p/${p.id}/video.jpg") else listOf(),
            "sets" to mapOf<String, Any>(), "diff_color" to listOf<Any>(),
            "related_by_collection" to related.map { productJson(it, v2 = v2) },
            "type_id" to p.categories[0].toString(),
            "metal" to titles(p, "metal"), "metal_description" to listOf<String>(),
            "vstavka" to titles(p, "insert"), "vstavka_description" to listOf<String>(),
            "lot_number" to (efir.indexOf(p.id) + 1).takeIf { it > 0 },
        )
    }

    /** __filter: categories (all must hold), features (any within a group, every group), price "min,max", sort, page. */
    fun filter(r: JsonObject): Map<String, Any> {
        val categories = r.ints("category_ids")
        val groups = r.ints("feature_ids").groupBy { features[it]?.first ?: it.toString() }
        val price = r.str("price")?.split(",")?.mapNotNull { it.trim().toDoubleOrNull()?.toInt() }?.takeIf { it.size == 2 }
        val base = products.filter { p -> p.price > 0 && categories.all { it == 218 || it in p.categories } }
        val selected = base.filter { p ->
            groups.values.all { ids -> ids.any { it in featuresOf(p) } } && (price == null || pay(p) in price[0]..price[1])
        }
        val orderBy = r.str("order_by")?.takeIf { it.isNotEmpty() } ?: "popularity"
        val asc = r.str("order_by_type").equals("asc", true)
        val key: (Product) -> Double = when (orderBy) {
            "price" -> { p -> pay(p).toDouble() }
            "discount" -> { p -> discount(p).toDouble() }
            "activated_at" -> { p -> LocalDate.parse(p.activatedAt).toEpochDay().toDouble() }
            "rating" -> { p -> rating(p.id) ?: 0.0 }
            else -> { p -> p.popularity.toDouble() }
        }
        val sorted = selected.sortedBy(key).let { if (asc) it else it.reversed() }
        val limit = maxOf(r.int("limit") ?: 100, 1)
        val page = maxOf(r.int("page") ?: 1, 1)
        return linkedMapOf(
            "products" to sorted.drop((page - 1) * limit).take(limit).map { mapOf(it.id to productJson(it)) },
            "all_count" to selected.size.toString(),
            "min_price" to (base.minOfOrNull { pay(it) } ?: 0), "max_price" to (base.maxOfOrNull { pay(it) } ?: 0),
            "min_price_for_selected" to (selected.minOfOrNull { pay(it) } ?: 0),
            "max_price_for_selected" to (selected.maxOfOrNull { pay(it) } ?: 0),
            "all_features" to base.flatMap { featuresOf(it) }.distinct().sorted().map { it.toString() },
            "order_by" to orderBy, "order_by_type" to if (asc) "ASC" else "DESC",
        )
    }

    /** __search: name, article or description containing the text; offset is an item offset. */
    fun search(r: JsonObject): Map<String, Any> {
        val q = (r.str("query") ?: "").trim().lowercase(Locale.ROOT)
        val found = products.filter { p -> p.price > 0 && listOf(p.name, p.sku, p.description).any { it.lowercase(Locale.ROOT).contains(q) } }
            .sortedByDescending { it.popularity }
        val page = found.drop(maxOf(r.int("offset") ?: 0, 0)).take(maxOf(r.int("limit") ?: 100, 1))
        return mapOf("total" to found.size, "products" to page.map { mapOf(it.id to productJson(it)) })
    }

    fun popular() = products.filter { it.price > 0 }.sortedByDescending { it.popularity }.take(30).map { it.id }

    /** The products on the live stream, in air order; the keyed-object format on request. */
    fun efir(keyed: Boolean): Map<String, Any> {
        val list = efir.map { productJson(find(it), v2 = true) }
        return mapOf("products" to if (keyed) list.associateBy { it["id"] } else list)
    }

    fun collections(r: JsonObject): List<Map<String, Any>> {
        val limit = r.int("limit") ?: collections.size
        return collections.drop((maxOf(r.int("page") ?: 1, 1) - 1) * limit).take(limit).map {
            mapOf(
                "url" to it.url, "name" to it.name, "description" to it.description,
                "banner_img" to "/upload/collections/${it.url}.jpg",
                "slider" to mapOf(
                    "url" to "/collections/${it.url}/", "feature_ids" to it.featureIds, "category_ids" to it.categoryIds,
                    "order_by" to it.orderBy, "order_by_type" to it.orderByType, "page" to 1, "limit" to 100,
                ),
            )
        }
    }

    fun reviews(r: JsonObject): List<Map<String, Any>> {
        val id = find(r.str("product_id")).id
        val list = reviews.filter { it.productId == id }
        return list.map {
            val photos = (1..it.photos).map { n -> "/upload/reviews/$id/${it.createdAt.take(10)}-$n" }
            mapOf(
                "review_img" to photos.map { p -> "$p.jpg" }, "preview_img" to photos.map { p -> "${p}_thumb.jpg" },
                "rating" to it.rating, "review_text_only" to it.text, "first_name" to it.firstName,
                "last_name" to it.lastName, "is_verified" to it.verified, "created_at" to it.createdAt, "updated_at" to it.createdAt,
            )
        } + mapOf("count" to list.size)
    }

    fun video(r: JsonObject): Map<String, Any> {
        val p = find(r.str("product_id"))
        val json = productJson(p)
        return mapOf("has_video" to if (p.video) 1 else 0, "video_url" to json["videos"]!!, "preview_url" to json["videos_thumbnails"]!!)
    }

    /** Stock of each configuration ("id" or "id#size") in the warehouses of the city (all when the city is blank). */
    fun availability(r: JsonObject): Map<String, Any> {
        val city = r.str("city") ?: ""
        val stores = root["warehouses"].asJsonArray.map { it.asJsonObject }.filter { city.isBlank() || it.str("city").equals(city, true) }
        val ids = r.get("configurationIds")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: listOf()
        return mapOf("warehouses" to stores, "availability" to ids.flatMap { c ->
            val p = find(c.substringBefore('#'))
            stores.map { mapOf("id" to c, "warehouseId" to it.str("warehouseId"), "quantity" to (p.stock[it.str("warehouseId")] ?: 0)) }
        })
    }

    fun rules(r: JsonObject, base: String): List<Map<String, String>> {
        val country = root["countries"].asJsonArray.map { it.asJsonObject }
        return rules.withIndex().filter { it.value.country == (r.str("country") ?: "ru") }.map { (i, rule) ->
            mapOf(
                "title" to rule.title, "link" to "${base}rules/$i",
                "geo" to country.first { it.str("iso") == rule.country }.str("name")!!,
                "start_at" to rule.startAt, "stop_at" to rule.stopAt,
            )
        }
    }

    /** kladr/: cities by name, streets within cityId, buildings within streetId. */
    fun kladr(r: JsonObject): List<Map<String, String>> {
        val q = (r.str("query") ?: "").trim().lowercase(Locale.ROOT)
        val type = r.str("contentType") ?: "city"
        val parent = when (type) { "street" -> r.str("cityId"); "building" -> r.str("streetId"); else -> null }
        return places.filter { (parent == null || it.parent == parent) && it.contentType == type && it.name.lowercase(Locale.ROOT).contains(q) }
            .sortedBy { !it.name.lowercase(Locale.ROOT).startsWith(q) }
            .drop(maxOf(r.int("offset") ?: 0, 0)).take(maxOf(r.int("limit") ?: 100, 1))
            .map {
                mapOf(
                    "id" to it.id, "name" to it.name, "zip" to it.zip, "type" to it.type, "typeShort" to it.typeShort,
                    "okato" to "", "contentType" to it.contentType, "guid" to it.id, "ifnsfl" to "", "ifnsul" to "",
                    "oktmo" to "", "parentGuid" to it.parent, "cadnum" to "",
                )
            }
    }

    fun place(id: String?) = places.firstOrNull { it.id == id }

    companion object {
        fun load(): Catalog = Catalog::class.java.getResourceAsStream("/stubserver/catalog.json")!!
            .reader(Charsets.UTF_8).use { Catalog(JsonParser.parseReader(it).asJsonObject) }
    }
}
