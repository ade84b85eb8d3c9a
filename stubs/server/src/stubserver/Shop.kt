// Stand-in for the shop's back office behind its REST server: carts, promo codes, delivery, orders and
// their states, users and phone login, kept in memory. The SMS gateway is a stand-in: each code is
// printed and kept for the tests.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class PromoCode(val code: String, val percent: Int, val amount: Int, val minTotal: Int)

class Delivery(
    val id: String, val title: String, val description: String, val timeLabel: String,
    val price: Int, val min: Int, val freeFrom: Int, val cities: List<String>,
)

class User(val id: Int, var phone: String, var name: String, var email: String, val password: String?, var birthday: String?)

class Otp(val code: String, val expiresAt: Long, var attemptsLeft: Int)

class CartUnit(val id: Int, val product: Product, val size: String, val createdAt: String) {
    val config get() = if (size.isEmpty()) product.id else "${product.id}#$size"
}

class Cart(val key: String) {
    var userId = 0
    val units = mutableListOf<CartUnit>()
    var promo: PromoCode? = null
    var delivery: Delivery? = null
}

class Totals(val full: Int, val total: Int, val delivery: Int)

class Order(
    val id: Int, val userId: Int, val createdAt: LocalDate, val lines: List<List<CartUnit>>, val totals: Totals,
    val shipper: String, val address: String, val online: Boolean, val cartKey: String,
) {
    var paid = false
    val status get() = if (online && !paid) "Ожидается оплата" else "Обработка заказа"
}

class Shop(private val catalog: Catalog) {
    private val gson = Gson()
    private val promos = gson.fromJson(catalog.json("promocodes"), Array<PromoCode>::class.java).toList()
    private val methods = gson.fromJson(catalog.json("deliveries"), Array<Delivery>::class.java).toList()
    private val users = gson.fromJson(catalog.json("users"), Array<User>::class.java).toMutableList()
    private val carts = HashMap<String, Cart>()
    private val orders = mutableListOf<Order>()
    private val codes = HashMap<String, Otp>()
    /** The last code "sent" to each phone. */
    val sentCodes = ConcurrentHashMap<String, String>()
    private var nextUnit = 1
    private var nextOrder = 5001

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun deliveryPrice(d: Delivery, goods: Int) = if (d.freeFrom in 1..goods) 0 else d.price

    private fun totals(c: Cart): Totals {
        val goods = c.units.sumOf { catalog.pay(it.product) }
        val off = c.promo?.let { if (it.percent > 0) goods * it.percent / 100 else minOf(it.amount, goods) } ?: 0
        return Totals(c.units.sumOf { it.product.price }, goods - off, c.delivery?.let { deliveryPrice(it, goods) } ?: 0)
    }

    private fun line(c: Cart, units: List<CartUnit>): Map<String, Any?> {
        val u = units[0]
        val p = u.product
        val json = catalog.productJson(p)
        return linkedMapOf(
            "id" to u.id.toString(), "created_at" to u.createdAt, "product_img" to (json["thumb_imgs"] as List<*>)[0],
            "product_id" to p.id, "sku_id" to p.sku, "likvid" to "0", "product_quantity" to units.size.toString(),
            "product_name" to p.name, "product_price" to p.price.toString(), "product_promo_price" to p.promo.toString(),
            "set_id" to "0", "feature_id" to ((json["size"] as List<*>).map { it as List<*> }.firstOrNull { it[1] == u.size }?.get(0) ?: "0"),
            "feature_type" to if (u.size.isEmpty()) "0" else "7", "feature_value" to u.size, "1c_feature_id" to "",
            "order_id" to "0", "active" to "1", "user_id" to c.userId.toString(), "session_id" to c.key,
            "is_bounty" to "0", "is_bounty_shopcart" to "0", "kurs" to "1", "country" to "ru", "currency" to "RUB",
            "formatted_product_price" to money(p.price), "formatted_product_promo_price" to money(p.promo),
            "url" to json["url"], "categories_ids" to json["categories_ids"], "priceRUB" to p.price, "promo_priceRUB" to p.promo,
        )
    }

    /** The cart answer: one shopcart id per unit, lines grouped by configuration, totals computed here. */
    private fun cartJson(c: Cart, error: String? = null): Map<String, Any?> {
        val t = totals(c)
        val promo = c.promo?.let { "Промокод ${it.code} применён: −" + if (it.percent > 0) "${it.percent}%" else money(it.amount) }
        return linkedMapOf(
            "shopcart_id_arr" to c.units.map { mapOf(it.id.toString() to it.config) },
            "inner" to c.units.groupBy { it.config }.values.associate { it[0].id.toString() to line(c, it) },
            "total" to t.total, "formatted_total" to money(t.total),
            "discount_total" to t.full - t.total, "formatted_discount_total" to money(t.full - t.total),
            "delivery_total" to t.delivery, "formatted_delivery_total" to money(t.delivery),
            "all_total" to t.total + t.delivery, "formatted_all_total" to money(t.total + t.delivery),
            "kurs" to 1.0, "products_counter" to c.units.size, "shipping_type_id" to c.delivery?.id,
            "total_RUB" to t.total + t.delivery, "csac_message" to promo, "session_id" to c.key, "error" to error,
        )
    }

    private fun cartOf(r: JsonObject) = carts[r.str("externalUserId") ?: ""]

    fun cartInfo(r: JsonObject) = cartJson(cartOf(r) ?: Cart(r.str("externalUserId") ?: ""))

    /** shopcartadd: prices and sizes from the catalogue, not from the request; a change drops the promo code. */
    fun add(r: JsonObject): Map<String, Any?> {
        val key = r.str("externalUserId")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Не указана корзина")
        val items = r.get("add_items")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: listOf()
        val adds = items.map {
            val p = catalog.find(it.str("id"))
            val size = (it.str("configurationId") ?: "").substringAfter('#', "")
            if (size.isNotEmpty() && size !in p.sizes) throw ApiError(400, "Размер $size недоступен")
            if (p.price <= 0) throw ApiError(400, "Товар недоступен для заказа")
            Triple(p, size, maxOf(it.int("quantity") ?: 1, 1))
        }
        val c = carts.getOrPut(key) { Cart(key) }
        r.int("userId")?.takeIf { it > 0 }?.let { c.userId = it }
        adds.forEach { (p, size, quantity) -> repeat(quantity) { c.units += CartUnit(nextUnit++, p, size, now()) } }
        c.promo = null
        return cartJson(c)
    }

    fun remove(r: JsonObject): Map<String, Any?> {
        val c = cartOf(r) ?: return cartInfo(r)
        val ids = r.ints("shopcart_id")
        val configs = c.units.filter { it.id in ids }.map { it.config }
        c.units.removeAll { it.id in ids || (r.int("delete_same_product_id") == 1 && it.config in configs) }
        c.promo = null
        return cartJson(c)
    }

    fun promocode(r: JsonObject): Map<String, Any?> {
        val c = cartOf(r) ?: return cartJson(Cart(r.str("externalUserId") ?: ""), "Корзина пуста")
        val code = promos.firstOrNull { it.code.equals(r.str("certificate")?.trim(), true) }
        val error = when {
            c.units.isEmpty() -> "Корзина пуста"
            code == null -> "Промокод не найден"
            c.units.sumOf { catalog.pay(it.product) } < code.minTotal -> "Промокод действует на заказ от ${money(code.minTotal)}"
            else -> null
        }
        if (error == null) c.promo = code
        return cartJson(c, error)
    }

    fun assign(r: JsonObject): Map<String, String> {
        val c = cartOf(r) ?: return mapOf("result" to "not found")
        c.userId = r.int("userId") ?: 0
        return mapOf("result" to "ok")
    }

    /** deliveries/: the methods serving the city, priced for the goods in placeCodes (free from a sum). */
    fun deliveries(r: JsonObject): Map<String, Any> {
        if ((r.str("countryCode") ?: "ru") != "ru") return mapOf("deliveries" to listOf<Any>())
        val city = r.get("location")?.takeIf { it.isJsonObject }?.asJsonObject?.str("id")
        val goods = r.get("placeCodes")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { c -> catalog.products.firstOrNull { it.id == c.asString.substringBefore('#') } }?.sumOf { catalog.pay(it) } ?: 0
        return mapOf("deliveries" to methods.filter { it.cities.isEmpty() || city in it.cities }.map {
            mapOf("id" to it.id, "title" to it.title, "description" to it.description, "timeLabel" to it.timeLabel, "price" to deliveryPrice(it, goods), "min" to it.min)
        })
    }

    fun addDelivery(r: JsonObject): Map<String, Any?> {
        val c = cartOf(r) ?: throw ApiError(404, "Корзина не найдена")
        val d = methods.firstOrNull { it.id == r.str("carrier_id") && (it.cities.isEmpty() || r.str("city_id") in it.cities) }
            ?: return cartJson(c, "Способ доставки недоступен")
        c.delivery = d
        return cartJson(c)
    }

    /** shopcartconfirm: the cart becomes an order; online payment goes to the bank's page and keeps the cart open until paid. */
    fun confirm(r: JsonObject, base: String): Map<String, Any?> {
        val c = cartOf(r)
        val post = r.get("post_data")?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull()?.asJsonObject ?: JsonObject()
        if (c == null || c.units.isEmpty() || post.str("fio").isNullOrBlank() || post.str("phone").isNullOrBlank()) {
            return mapOf("order_id" to null, "url" to "")
        }
        val address = listOf("country", "city", "street", "building", "flat").mapNotNull { k -> post.str(k)?.takeIf { it.isNotBlank() }?.let { if (k == "flat") "кв $it" else it } }
        val order = Order(
            nextOrder++, r.int("userId")?.takeIf { it > 0 } ?: c.userId, LocalDate.now(), c.units.groupBy { it.config }.values.toList(),
            totals(c), c.delivery?.title ?: "Доставка по адресу", address.joinToString(", "), post.str("payment") == "internal/2", c.key,
        )
        orders += order
        if (!order.online) carts.remove(c.key)
        return mapOf("order_id" to order.id, "url" to if (order.online) "${base}bank/pay/${order.id}" else "")
    }

    fun order(id: Int) = orders.firstOrNull { it.id == id }

    /** The bank has the order paid: its cart is closed. */
    fun pay(id: Int) = order(id)?.let { it.paid = true; carts.remove(it.cartKey) }

    private fun itemText(units: List<CartUnit>) =
        units[0].product.name + (if (units[0].size.isEmpty()) "" else ", размер ${units[0].size}") + " × ${units.size}"

    fun deliveryState(r: JsonObject): Map<String, Any> {
        val o = r.str("order_id")?.trim()?.toIntOrNull()?.let { order(it) } ?: throw ApiError(404, "Заказ не найден")
        return mapOf(
            "order_status" to o.status, "order_number" to o.id.toString(), "total" to money(o.totals.total + o.totals.delivery),
            "post" to o.shipper, "address" to o.address, "inner" to o.lines.map { itemText(it) },
        )
    }

    fun history(r: JsonObject): List<Map<String, Any?>> {
        val id = r.str("user_id")?.toIntOrNull()?.takeIf { it > 0 } ?: return listOf()
        return orders.filter { it.userId == id }.sortedByDescending { it.id }.map { o ->
            mapOf(
                "number_order" to o.id.toString(), "created_at" to o.createdAt.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                "order_number_from_1C" to "ЛР-%06d".format(o.id), "address" to o.address,
                "delivery" to if (o.online) "Безналичный" else "При получении", "bonuses" to 0,
                "status" to o.status, "status_sign" to if (o.online && !o.paid) "grey" else "green",
                "old_total_price" to money(o.totals.full + o.totals.delivery), "new_total_price" to money(o.totals.total + o.totals.delivery),
                "shipper" to o.shipper, "shipping_price" to money(o.totals.delivery),
                "items" to o.lines.map { units ->
                    val p = units[0].product
                    mapOf(
                        "name" to p.name, "sku_id" to p.sku, "size" to units[0].size.ifEmpty { null }, "product_quantity" to units.size.toString(),
                        "images" to (catalog.productJson(p)["thumb_imgs"] as List<*>)[0], "product_price" to money(p.price),
                        "product_promo_price" to if (p.promo > 0) money(p.promo) else null,
                    )
                },
            )
        }
    }

    private fun profile(u: User) =
        mapOf("userIdentifier" to u.id, "name" to u.name, "phone" to u.phone, "email" to u.email, "birthday" to u.birthday, "state" to "active")

    private fun loginError(code: Int, message: String) = mapOf("error" to mapOf("code" to code, "message" to message))

    /** otpAPI/: step 1 (or a step 2 without a code) sends a code; step 2 checks it (a known phone is logged in, a new one asked for data); step 3 registers. */
    fun otp(r: JsonObject): Map<String, Any?> {
        val phone = (r.str("userIdentifier") ?: "").filter { it.isDigit() }
        if (phone.length !in 10..15) return loginError(400, "Неверный номер телефона")
        if (r.str("otp").isNullOrEmpty()) {
            val code = (1..4).map { Random.nextInt(10) }.joinToString("")
            codes[phone] = Otp(code, System.currentTimeMillis() + 300_000, 3)
            sentCodes[phone] = code
            println("[SMS] +$phone: код входа $code")
            return mapOf("otp" to mapOf("timeout" to 60, "attemptsLeft" to 3, "message" to "Код отправлен на +$phone", "codeLength" to code.length))
        }
        val otp = codes[phone]?.takeIf { it.expiresAt > System.currentTimeMillis() } ?: return loginError(410, "Код устарел, запросите новый")
        if (otp.code != r.str("otp")) {
            if (--otp.attemptsLeft <= 0) codes.remove(phone)
            return loginError(401, "Неверный код")
        }
        users.firstOrNull { it.phone == phone }?.let { codes.remove(phone); return profile(it) }
        if (!r.has("fullName")) return mapOf("dataRequired" to listOf("fullName", "email"))
        val name = r.str("fullName")?.trim().takeUnless { it.isNullOrEmpty() } ?: return loginError(400, "Укажите имя")
        codes.remove(phone)
        val user = User((users.maxOfOrNull { it.id } ?: 0) + 1, phone, name, r.str("email") ?: "", null, null)
        users += user
        return profile(user)
    }

    fun emailAuth(r: JsonObject): Map<String, Any?> = profile(
        users.firstOrNull { it.password != null && it.email.equals(r.str("login")?.trim(), true) && it.password == r.str("password") }
            ?: throw ApiError(401, "Неверный логин или пароль")
    )

    /** user/: POST reads the profile, PATCH changes the fields given (the phone as digits). */
    fun user(r: JsonObject, patch: Boolean): Map<String, Any?> {
        val u = users.firstOrNull { it.id.toString() == r.str("userIdentifier") } ?: throw ApiError(404, "Пользователь не найден")
        if (patch) {
            val phone = r.str("phone")?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() }
            if (phone != null && users.any { it !== u && it.phone == phone }) throw ApiError(409, "Телефон уже используется")
            phone?.let { u.phone = it }
            r.str("name")?.let { u.name = it }
            r.str("email")?.let { u.email = it }
            r.str("birthday")?.let { u.birthday = it }
        }
        return profile(u)
    }
}
