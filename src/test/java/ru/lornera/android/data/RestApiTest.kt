/*
 * Calls RestApiRepository directly, without UI or Koin, against the server started in setUp. It
 * checks cart totals, promo codes, phone login, filtering and paging, and order confirmation. Each
 * test uses its own cart name, so carts filled by one test don't change another's totals.
 */
package ru.lornera.android.data

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.lornera.android.TestServer
import ru.lornera.android.domain.models.cart.AddDeliveryParams
import ru.lornera.android.domain.models.cart.AddToCartParams
import ru.lornera.android.domain.models.cart.ConfirmCartParams
import ru.lornera.android.domain.models.cart.GetCartInfoParams
import ru.lornera.android.domain.models.cart.RemoveFromCartParams
import ru.lornera.android.domain.models.cart.SetPromocodeParams
import ru.lornera.android.domain.models.delivery.GetDeliveryStateParams
import ru.lornera.android.domain.models.history.GetUserHistoryParams
import ru.lornera.android.domain.models.login.LoginPhoneParams
import ru.lornera.android.domain.models.products.ProductInfoByIdParams
import ru.lornera.android.domain.models.products.ProductListParams
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.RestApiRepository
import stubserver.StubServer

/** The app's data layer (RestApiRepository -> Retrofit) against the REST server's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestApiTest {

    private lateinit var api: RestApiRepository

    @Before
    fun setUp() {
        TestServer.start()
        // Built after TestServer.start, so the URL properties are already set.
        api = RestApiRepository.Implementation()
    }

    /**
     * The price the buyer pays: the promo price when it is positive, otherwise the list price.
     */
    private fun pay(p: ProductResult) = if (p.promoPrice > 0) p.promoPrice else p.price

    /**
     * Adds one cart line. Its key is the id alone, or id#size when a size is given; a ring in size
     * 17 becomes 10101#17, which the removal below matches by prefix.
     */
    private suspend fun add(cart: String, userId: Int, id: String, size: String, quantity: Int) = api.addToCartAsync(
        AddToCartParams(listOf(AddToCartParams.CartItemParam(null, id, id, if (size.isEmpty()) id else "$id#$size", 1.0, null, quantity)), cart, userId)
    )

    @Test
    fun cartTotalsWithAndWithoutPromoCode() = runBlocking {
        val ring = api.getProductFullInfoByIdAsync(ProductInfoByIdParams("10101", "ru"))
        val earrings = api.getProductFullInfoByIdAsync(ProductInfoByIdParams("10119", "ru"))
        add("cart-totals", 0, ring.id, ring.size[2], 2)
        var cart = add("cart-totals", 0, earrings.id, "", 1)
        // goods is what is paid for two rings and one pair of earrings; discountTotal is the
        // list-price total minus that.
        val goods = 2 * pay(ring) + pay(earrings)
        assertEquals(goods, cart.total)
        assertEquals(2 * ring.price + earrings.price - goods, cart.discountTotal)
        assertEquals(3, cart.productsCounter)

        cart = api.setPromocodeAsync(SetPromocodeParams(0, "spring10", "cart-totals"))
        assertNull(cart.error)
        // The promo code takes off a tenth, truncated: goods of 99990 give 99990 - 9999 = 89991.
        assertEquals(goods - (goods.toInt() / 10), cart.total)
        assertEquals(2 * ring.price + earrings.price - cart.total!!, cart.discountTotal)
        // An unknown code returns an error text rather than throwing.
        assertTrue(api.setPromocodeAsync(SetPromocodeParams(0, "NO-SUCH", "cart-totals")).error!!.isNotEmpty())

        // removing one unit of the ring drops the promo code
        val unit = cart.shopcartIdArr!!.first { it.values.first().startsWith(ring.id + "#") }.keys.first().toInt()
        cart = api.removeFromCartAsync(RemoveFromCartParams(0, 0, "cart-totals", listOf(unit)))
        // With the promo code gone, the total is the full paid price less one ring.
        assertEquals(goods - pay(ring), cart.total)
        assertNull(cart.csacMessage)
        assertEquals("1", cart.inner!!.values.first { it!!.productId == ring.id }!!.productQuantity)
    }

    @Test
    fun phoneLoginKnownUserInTwoStepsNewUserInThree() = runBlocking {
        val known = "79990000001"
        // Step 1 sends a code, and the reply gives the code's length.
        assertEquals(4, api.loginPhoneAsync(LoginPhoneParams(1, known, null, null, null, null)).codeLength)
        // Picks a code that is sure to differ from the one last sent.
        val wrong = if (StubServer.lastCode(known) == "0000") "1111" else "0000"
        assertNotNull(api.loginPhoneAsync(LoginPhoneParams(2, known, null, null, wrong, null)).error)
        val user = api.loginPhoneAsync(LoginPhoneParams(2, known, null, null, StubServer.lastCode(known), null))
        assertNull(user.error)
        assertEquals(known, user.user!!.phone)

        val phone = "79161230001"
        api.loginPhoneAsync(LoginPhoneParams(1, phone, null, null, null, null))
        val code = StubServer.lastCode(phone)
        // A phone with no account gets a user without a phone at step 2 and is asked for a name
        // and an e-mail.
        val step2 = api.loginPhoneAsync(LoginPhoneParams(2, phone, null, null, code, null))
        assertEquals(listOf("fullName", "email"), step2.dataRequired)
        assertNull(step2.user!!.phone)
        // Step 3 repeats the code and adds the missing data; the account it creates gets its own
        // id.
        val created = api.loginPhoneAsync(LoginPhoneParams(3, phone, "Ольга Новикова", "olga@example.ru", code, "1")).user!!
        assertEquals(phone, created.phone)
        assertTrue(created.id!! != user.user!!.id)
    }

    @Test
    fun filterSortsAndPages() = runBlocking {
        // The arguments are a category list, feature ids, sorting by price ascending, the page
        // size and a 1-based page number.
        fun params(features: List<Int>, limit: Int, page: Int) = ProductListParams(listOf(228), features, "price", "ASC", limit, page, "ru", null)
        val all = api.getProductListAsync(params(listOf(), 100, 1))
        val prices = all.products.values.map { pay(it) }
        assertEquals(prices.sorted(), prices)
        // allCount equals the number returned, so one page of 100 holds the whole category.
        assertEquals(all.products.size.toString(), all.allCount)
        val page2 = api.getProductListAsync(params(listOf(), 2, 2))
        // Page 2 of size 2 is items 3 and 4 of the full sorted list, so pages start at 1.
        assertEquals(all.products.keys.toList().subList(2, 4), page2.products.keys.toList())

        val gold = api.getProductListAsync(params(listOf(502), 100, 1)).products.values
        assertTrue(gold.isNotEmpty() && gold.size < all.products.size)
        // A feature id narrows the list to a non-empty subset whose metal field matches.
        assertTrue(gold.all { it.metal!!.contains("Золото 585") })
    }

    @Test
    fun confirmedOrderHasAStateAndIsInTheHistory() = runBlocking {
        add("cart-order", 1, "10101", "17", 1)
        val cart = api.addDeliveryAsync(AddDeliveryParams("7700000000000", "post", 1, "cart-order"))
        // Post delivery adds 290 to the cart.
        assertEquals(290.0, cart.deliveryTotal)
        val post = ConfirmCartParams.PostData(
            0, "Анна Смирнова", "Россия", "Москва", "ул Ленина", "д 5", "3", "", "", "7700000000000",
            "anna@example.ru", "", "7", "9990000001", "internal/2"
        )
        val order = api.confirmCartAsync(ConfirmCartParams(1, "cart-order", post))
        val id = order.orderId!!
        assertTrue(order.url!!.isNotEmpty())
        // Shows the status before payment; StubServer.setPaid then moves the order on to
        // processing.
        assertEquals("Ожидается оплата", api.getDeliveryStateAsync(GetDeliveryStateParams(id.toString())).orderStatus)
        StubServer.setPaid(id)
        assertEquals("Обработка заказа", api.getDeliveryStateAsync(GetDeliveryStateParams(id.toString())).orderStatus)

        assertEquals(id.toString(), api.getUserHistoryAsync(GetUserHistoryParams("1")).first().numberOrder)
        // Confirming empties the cart held under that name.
        assertEquals(0, api.getCartInfoAsync(GetCartInfoParams(1, "cart-order")).productsCounter)
    }
}
