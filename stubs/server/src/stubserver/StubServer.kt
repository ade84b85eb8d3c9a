// Stand-in for the app's REST server (LorneraApi under api/) and its media host (the showcase's banner
// video answers with a one-second grey video, every other path with a placeholder image), on the JDK's
// HTTP server at 127.0.0.1. Also serves the rule pages and the bank's payment page, a stand-in that
// answers unpaid unless a test calls setPaid.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64

object StubServer {
    private val gson = Gson()
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAAAAADhZOFXAAAADklEQVR42mO4CwUMlDEAxbE3QVqPjT0AAAAASUVORK5CYII=")
    private val video = StubServer::class.java.getResourceAsStream("/stubserver/index_banner.mp4")!!.use { it.readBytes() }
    private var server: HttpServer? = null
    private lateinit var catalog: Catalog
    private lateinit var shop: Shop

    /** Starts the server once (port 0 = a free one) and returns its base URL, e.g. http://127.0.0.1:8080/. */
    @Synchronized
    fun start(port: Int = 0): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also {
            if (!::shop.isInitialized) {
                catalog = Catalog.load()
                shop = Shop(catalog)
            }
            it.createContext("/") { ex -> synchronized(this) { handle(ex) } }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/"
    }

    /** The live stream's products as the keyed object rather than the array (tests switch it). */
    @Volatile
    var efirKeyed = false

    /** Stops the server (tests: the server down); start(port) brings it back with its state. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last login code sent to the phone (digits only). */
    fun lastCode(phone: String): String? = shop.sentCodes[phone]

    /** The bank's stand-in: marks the online payment of the order as done, which closes its cart. */
    fun setPaid(orderId: Int) = synchronized(this) { shop.pay(orderId) }

    private fun api(name: String, ex: HttpExchange, r: JsonObject, base: String): Any = when (name) {
        "get-countries-list" -> catalog.json("countries")
        "__get_all_categories" -> catalog.json("categories")
        "__get_all_features" -> catalog.json("features")
        "__get_index_banner_video" -> catalog.json("banners")
        "__filter" -> catalog.filter(r)
        "__search" -> catalog.search(r)
        "__get_product_full_info_by_id" -> catalog.productJson(catalog.find(r.str("id")), full = true)
        "__get_product_info_by_id" -> catalog.productJson(catalog.find(r.str("id")))
        "_get_product_info_by_sku_id" -> catalog.productJson(catalog.find(r.str("sku_id")))
        "_get_30_popular_products" -> catalog.popular()
        "__get_kollektsii" -> catalog.collections(r)
        "efir" -> catalog.efir(efirKeyed || ex.requestURI.query?.contains("format=2") == true)
        "get_product_review" -> catalog.reviews(r)
        "get_product_video" -> catalog.video(r)
        "availability" -> catalog.availability(r)
        "get_rules" -> catalog.rules(r, base)
        "kladr" -> catalog.kladr(r)
        "shopcartinfo" -> shop.cartInfo(r)
        "shopcartadd" -> shop.add(r)
        "shopcartremove" -> shop.remove(r)
        "promocode" -> shop.promocode(r)
        "shopcartassign" -> shop.assign(r)
        "deliveries" -> shop.deliveries(r)
        "adddelivery" -> shop.addDelivery(r)
        "shopcartconfirm" -> shop.confirm(r, base)
        "get_delivery_state" -> shop.deliveryState(r)
        "get_user_history" -> shop.history(r)
        "otpAPI" -> shop.otp(r)
        "email-auth" -> shop.emailAuth(r)
        "user" -> shop.user(r, ex.requestMethod == "PATCH")
        else -> throw ApiError(404, "Метод не найден")
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val base = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"}/"
        try {
            when {
                path.startsWith("/api/") -> {
                    val body = ex.requestBody.reader(Charsets.UTF_8).readText()
                    val r = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                    send(ex, 200, "application/json", gson.toJson(api(path.removePrefix("/api/").trimEnd('/'), ex, r, base)))
                }
                path.startsWith("/bank/pay/") -> {
                    val order = shop.order(path.substringAfterLast('/').toIntOrNull() ?: 0) ?: throw ApiError(404, "Заказ не найден")
                    val (text, result) = if (order.paid) "Заказ ${order.id} оплачен" to "success" else "Заказ ${order.id} не оплачен" to "fail"
                    send(ex, 200, "text/html", page("Оплата заказа", "<p>$text</p><a href=\"https://shop.example/callback/sberbank/$result?orderId=${order.id}\">Вернуться в магазин</a>"))
                }
                path.startsWith("/rules/") -> {
                    val rule = catalog.rules.getOrNull(path.removePrefix("/rules/").toIntOrNull() ?: -1) ?: throw ApiError(404, "Правила не найдены")
                    send(ex, 200, "text/html", page(rule.title, "<p>${rule.text}</p><p>С ${rule.startAt} по ${rule.stopAt}</p>"))
                }
                catalog.json("banners").asJsonArray.any { it.asString == path } -> send(ex, 200, "video/mp4", video)
                else -> send(ex, 200, "image/png", png)
            }
        } catch (e: ApiError) {
            send(ex, e.code, "application/json", gson.toJson(mapOf("error" to mapOf("message" to e.message))))
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 400, "application/json", gson.toJson(mapOf("error" to mapOf("message" to "Неверный запрос: $e"))))
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) =
        send(ex, code, "$type; charset=utf-8", body.toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}

/** Starts the server alone on the port of the system property `port` (8080 by default). */
fun main() {
    println("REST server stand-in at " + StubServer.start(System.getProperty("port", "8080").toInt()))
}
