/*
 * These tests of the profile's order screens build on CheckoutFlow's helpers. login, setCountry,
 * fillCart and placeOrder set up a logged-in Belarusian profile and a real order, and the tests
 * then read the top fragment's texts. The first test opens the empty order list, places an order,
 * checks its summary and details, reopens the list with the server down and repeats the order into
 * the cart. The second searches the tracking screen for the new order, for a number with no order
 * and for an empty number.
 */
package ru.lornera.android.jobs

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.lornera.android.R
import ru.lornera.android.fragments.type.catalog.CatalogFragment

/** My orders with repeat (J18) and order tracking (J19), for a logged-in profile. */
class OrdersTest : CheckoutFlow() {

    @Test
    fun myOrdersShowTheOrderAndRepeatPutsItsLinesIntoTheCart() {
        // Profile and country are set before the activity starts, so it opens logged in with the
        // Belarusian settings.
        login()
        setCountry("by")
        val main = startMain()
        main.tab(R.id.profile_navigation)
        waitUntil { main.findViewById<View>(R.id.container_my_orders)?.isShown == true }
        main.findViewById<View>(R.id.container_my_orders).performClick()
        waitUntil { main.topTexts().contains("У Вас пока нет заказов") }
        main.view<View>(R.id.my_orders_empty_see_news).performClick()
        // The empty list's link leads to the catalog.
        waitUntil { main.top() is CatalogFragment }

        // Each pair is a product id and a size. The same sized ring given twice comes back after
        // the repeat as one line of quantity 2, and the earrings carry no size.
        main.fillCart("10107" to "17", "10107" to "17", "10119" to "")
        val number = main.placeOrder()
        main.view<View>(R.id.btn_continue).performClick()
        waitUntil { main.topTexts().contains("Заказ № $number") }
        // The order's sum stays in roubles, 7 570 ₽, even though the country is Belarus.
        assertTrue(main.topTexts().containsAll(listOf("Сумма: 7 570 ₽", "Обработка заказа", "+375 (17) 200-00-00")))
        tap(main.top().requireView(), "Заказ № $number")
        waitUntil { main.topTexts().containsAll(listOf("Кольцо «Цветение» с фианитами", "Доставка Доставка по адресу")) }
        // opened again while the server is down, the orders loaded before keep one delivery line
        main.view<View>(R.id.back_arrow).performClick()
        waitUntil { main.findViewById<View>(R.id.container_my_orders)?.isShown == true }
        serverDown {
            main.findViewById<View>(R.id.container_my_orders).performClick()
            waitUntil { main.topTexts().contains("Заказ № $number") }
            tap(main.top().requireView(), "Заказ № $number")
            waitUntil { main.topTexts().contains("Кольцо «Цветение» с фианитами") }
            assertEquals(1, main.topTexts().count { it == "Доставка Доставка по адресу" })
        }

        // repeat: the order's lines, the sized one with its size and quantity, are in the cart again (7570 ₽ in Br)
        tap(main.top().requireView(), "Повторить заказ")
        waitUntil { main.findViewById<View>(R.id.cartList).isShown && main.texts().contains("Кольцо «Цветение» с фианитами") }
        val cart = main.texts()
        // 7570 / 28.5 is about 265.6, shown as 266 Br, with 28.5 being the Belarusian kurs that
        // CountryTest sees.
        assertTrue(cart.toString(), cart.containsAll(listOf("17", "2", "266 Br")))
    }

    @Test
    fun trackOrderShowsTheStateOrNotFound() {
        login()
        setCountry("by")
        val main = startMain()
        main.fillCart("10131" to "")
        val number = main.placeOrder()
        main.tab(R.id.profile_navigation)
        waitUntil { main.findViewById<View>(R.id.container_track_order)?.isShown == true }
        main.findViewById<View>(R.id.container_track_order).performClick()
        waitUntil { main.top().view?.findViewById<View>(R.id.btn_search)?.isShown == true }
        // Before any search, the not-found text is absent.
        assertTrue(!main.topTexts().contains("Заказ не найден"))
        fun search(text: String) {
            main.view<EditText>(R.id.txt_search_track).setText(text)
            main.view<View>(R.id.btn_search).performClick()
        }
        search(number)
        waitUntil { main.topTexts().containsAll(listOf("Обработка заказа", "Серьги с жемчугом «Цветение» × 1")) }
        // A number with no order replaces the earlier result with the not-found text.
        search("999999")
        waitUntil { main.topTexts().contains("Заказ не найден") }
        assertTrue(!main.topTexts().contains("Обработка заказа"))
        search(number)
        waitUntil { main.topTexts().contains("Обработка заказа") }
        // an empty number is sent as it is and the server finds no order
        search("")
        waitUntil { main.topTexts().contains("Заказ не найден") }
        // With no order found, the result block is gone.
        assertEquals(View.GONE, main.view<View>(R.id.view_search_result).visibility)
    }
}
