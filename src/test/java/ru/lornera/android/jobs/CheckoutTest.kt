package ru.lornera.android.jobs

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.dialogs.RateAppDialog
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.type.order.OrderFailedFragment
import ru.lornera.android.fragments.type.order.OrderFinishedFragment
import ru.lornera.android.fragments.type.order.OrderPaymentFragment
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.viewmodels.LogonSmsViewModel
import stubserver.StubServer

/** Steps of the checkout as its user takes them; the profile logged in as the app does it. */
abstract class CheckoutFlow : AppTest() {

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Phone login against the server through the app's own view model, saved as it saves it. */
    fun login(): String {
        val phone = "7995" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')
        val vm = koin<LogonSmsViewModel>()
        vm.phone.value = phone
        fun step(step: Int, name: String?, email: String?, otp: String?) {
            vm.loginResult.value = null
            vm.login(step, name, email, otp, "0")
            waitUntil { vm.loginResult.value != null }
        }
        step(1, null, null, null)
        step(2, null, null, StubServer.lastCode(phone))
        step(3, "Ольга Петрова", "olga@example.ru", StubServer.lastCode(phone))
        vm.saveLogonData(vm.loginResult.value!!.user, phone)
        return phone
    }

    fun setCountry(iso: String) = koin<AppSettingsRepository>().setAppSettings("Беларусь", iso, "BYN", "Br", "+375172000000", "+375 (17) 200-00-00", 28.5)

    /** The screen on top: the last fragment added. */
    fun MainActivity.top(): Fragment = supportFragmentManager.fragments.last { it !is DialogFragment }

    fun MainActivity.topTexts() = texts(top().requireView())

    fun <T : View> MainActivity.view(id: Int): T = top().requireView().findViewById(id)

    /** Puts products into the cart and opens the cart tab once it shows them. */
    fun MainActivity.fillCart(vararg products: Pair<String, String>) {
        val om = koin<OrdersManager>()
        // the showcase asks for the cart as it starts: its answer comes first, not after the adds
        waitUntil { om.cartInfo.value != null }
        val before = om.cartInfo.value
        om.getCartInfo()
        waitUntil { om.cartInfo.value !== before }
        var count = om.cartInfo.value!!.productsCounter ?: 0
        products.forEach { (id, size) ->
            om.addProductToCart(id, size)
            count++
            waitUntil { om.cartInfo.value?.productsCounter == count }
        }
        tab(R.id.cart_navigation)
        waitUntil { findViewById<View>(R.id.cartList)?.isShown == true }
    }

    /** Clicks the shown view with the text, or its nearest clickable parent. */
    fun tap(root: View, text: String) {
        var v = find(root) { it is TextView && it.text.toString().contains(text) }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** The order step bar of the top screen: the last step drawn active. */
    fun MainActivity.step(): Int {
        val active = ContextCompat.getColor(this, R.color.text_active_color)
        return listOf(R.id.order_progress_contact_data, R.id.order_progress_deliver_way, R.id.order_progress_delivery_address,
            R.id.order_progress_pay_options, R.id.order_progress_finished).count { view<TextView>(it).currentTextColor == active } - 1
    }

    /** Opens a kladr popup by focusing the field, types into it and picks the row. */
    fun MainActivity.pick(field: Int, query: String, row: String) {
        view<EditText>(field).requestFocus()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        popup.contentView.findViewById<EditText>(R.id.editTextAddress).setText(query)
        waitUntil { find(popup.contentView) { it is TextView && it.text.toString() == row } != null }
        tap(popup.contentView, row)
        waitUntil { !popup.isShowing }
    }

    /** From the cart's order button to the contacts step. */
    fun MainActivity.toContacts() {
        findViewById<View>(R.id.cart_order_button).performClick()
        waitUntil { top().view?.findViewById<View>(R.id.editTextComment)?.isShown == true }
    }

    /** From the failed order screen, once shown, back to the cart by its continue button. */
    fun MainActivity.backToCart() {
        waitUntil { top() is OrderFailedFragment && top().isResumed }
        view<View>(R.id.btn_continue).performClick()
        waitUntil { top().view?.findViewById<View>(R.id.cartList)?.isShown == true }
    }

    /** From the cart's order button to the pay method step (RU): contacts, delivery method, address. */
    fun MainActivity.toPayMethod(comment: String = "") {
        toContacts()
        assertEquals(0, step())
        if (view<EditText>(R.id.editTextLocation).text.isEmpty()) pick(R.id.editTextLocation, "Моск", "г Москва")
        view<EditText>(R.id.editTextComment).setText(comment)
        view<View>(R.id.buttonSave).performClick()
        waitUntil { topTexts().contains("Курьер") }
        assertEquals(1, step())
        tap(top().requireView(), "Курьер")
        waitUntil { top().view?.findViewById<View>(R.id.delivery_street_edit)?.isShown == true }
        assertEquals(2, step())
        if (view<EditText>(R.id.delivery_street_edit).text.isEmpty()) {
            pick(R.id.delivery_street_edit, "Тве", "ул Тверская")
            pick(R.id.delivery_house_edit, "5", "д 5")
            view<EditText>(R.id.delivery_flat_edit).setText("12")
        }
        view<View>(R.id.choose_pay_method_button).performClick()
        waitUntil { top().view?.findViewById<View>(R.id.btn_continue)?.isShown == true }
        assertEquals(3, step())
    }

    /** Continue on the pay method step and OK in ConfirmOrderDialog. */
    fun MainActivity.confirm() {
        view<View>(R.id.btn_continue).performClick()
        waitUntil { supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = supportFragmentManager.fragments.first { it is DialogFragment }
        dialog.requireView().findViewById<View>(R.id.btn_ok).performClick()
    }

    /** The shortest checkout (a country other than ru): contacts, then the order; returns its number. */
    fun MainActivity.placeOrder(): String {
        findViewById<View>(R.id.cart_order_button).performClick()
        waitUntil { top().view?.findViewById<View>(R.id.buttonSave)?.isShown == true }
        view<View>(R.id.buttonSave).performClick()
        return Regex("\\d+").find(finished())!!.value
    }

    fun MainActivity.finished(): String {
        waitUntil { top() is OrderFinishedFragment && top().isResumed }
        return view<TextView>(R.id.txt_success_mess).text.toString()
    }
}

class CheckoutTest : CheckoutFlow() {

    @Test
    fun cashOrderGoesThroughEveryStepToFinishedAndRateApp() {
        login()
        val main = startMain()
        main.fillCart("10119" to "", "10107" to "17")
        main.toPayMethod("позвонить заранее")
        // the summary: 2 items, the promo prices' discount, the courier's price added by adddelivery
        assertTrue(main.topTexts().toString(), main.topTexts().containsAll(listOf("2", "-400 ₽", "390 ₽", "4 970 ₽")))
        main.view<View>(R.id.order_pay_method_card_cash).performClick()
        val session = koin<PreferenceStorage>().getCurrentCartSessionId()
        main.confirm()

        val message = main.finished()
        val number = Regex("№ (\\d+)").find(message)!!.groupValues[1]
        assertEquals("Заказ № $number оформлен", message)
        val om = koin<OrdersManager>()
        waitUntil { om.cartInfo.value?.productsCounter == 0 }
        assertTrue(koin<PreferenceStorage>().getCurrentCartSessionId() != session)

        // J25: one second later the rating prompt; the stars, tapped twice, then OK within half a
        // second, record the rating and open the store once
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        waitUntil { main.supportFragmentManager.fragments.any { it is RateAppDialog } }
        val rate = main.supportFragmentManager.fragments.first { it is RateAppDialog }
        repeat(2) { rate.requireView().findViewById<View>(R.id.view_stars).performClick() }
        rate.requireView().findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=ru.lornera.android", store.dataString)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(koin<PreferenceStorage>().isAppRated())

        // continue leads to my orders, which list the order
        main.view<View>(R.id.btn_continue).performClick()
        waitUntil { main.texts().contains("Заказ № $number") }
    }

    @Test
    fun onlinePaymentFailsUnpaidAndFinishesPaid() {
        login()
        val main = startMain()
        val wv = { main.view<WebView>(R.id.wv) }
        // the bank's page links back to the shop; the WebView's client receives that link
        fun pay() {
            waitUntil { main.top().view?.findViewById<WebView>(R.id.wv) != null }
            val page = shadowOf(wv()).lastLoadedUrl
            val link = Regex("href=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1]
            shadowOf(wv()).webViewClient.shouldOverrideUrlLoading(wv(), link)
        }
        fun bankOrder(): String {
            waitUntil { main.top().view?.findViewById<WebView>(R.id.wv) != null }
            return Regex("(\\d+)$").find(shadowOf(wv()).lastLoadedUrl)!!.value
        }
        main.toBank()
        val unpaid = bankOrder()
        pay()
        main.backToCart()

        // the track screen's searches, a number not found and then the order found, do not reach the next checkout
        main.tab(R.id.profile_navigation)
        waitUntil { main.findViewById<View>(R.id.container_track_order)?.isShown == true }
        main.findViewById<View>(R.id.container_track_order).performClick()
        waitUntil { main.top().view?.findViewById<View>(R.id.btn_search)?.isShown == true }
        listOf("12ab" to R.id.tv_no_data_found, unpaid to R.id.view_search_result).forEach { (text, shown) ->
            main.view<EditText>(R.id.txt_search_track).setText(text)
            main.view<View>(R.id.btn_search).performClick()
            waitUntil { main.view<View>(shown).isShown }
        }
        main.tab(R.id.cart_navigation)

        // again from the cart as the failed screen leaves it
        waitUntil { main.texts().contains("Серьги «Северное сияние»") }
        main.toPayMethod()
        main.view<View>(R.id.order_pay_method_online).performClick()
        main.confirm()
        val order = bankOrder()
        assertTrue(main.supportFragmentManager.fragments.none { it is OrderFinishedFragment })
        StubServer.setPaid(order.toInt())
        pay()
        assertEquals("Заказ № $order оформлен", main.finished())

        // J25: close dismisses the prompt without rating
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        waitUntil { main.supportFragmentManager.fragments.any { it is RateAppDialog } }
        main.supportFragmentManager.fragments.first { it is RateAppDialog }.requireView().findViewById<View>(R.id.img_close).performClick()
        waitUntil { main.supportFragmentManager.fragments.none { it is RateAppDialog } }
        assertTrue(!koin<PreferenceStorage>().isAppRated())
    }

    @Test
    fun otherCountrySkipsDeliveryAndARefusedConfirmFails() {
        login()
        setCountry("by")
        val main = startMain()
        main.fillCart("10131" to "")
        main.toContacts()
        assertEquals(View.GONE, main.view<View>(R.id.view_city).visibility)
        // no name: the server refuses the order, the failed screen leads back to the cart
        main.view<EditText>(R.id.editTextUserName).setText("")
        main.view<View>(R.id.buttonSave).performClick()
        main.backToCart()

        main.toContacts()
        main.view<EditText>(R.id.editTextUserName).setText("Ольга Петрова")
        // a confirm that does not reach the server fails too
        serverDown {
            main.view<View>(R.id.buttonSave).performClick()
            waitUntil { main.top() is OrderFailedFragment && main.top().isResumed }
        }
        main.backToCart()

        main.toContacts()
        main.view<View>(R.id.buttonSave).performClick()
        assertTrue(main.finished().matches(Regex("Заказ № \\d+ оформлен")))
        // back within the second before the rating prompt: the screen goes, and no prompt comes
        main.onBackPressed()
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(2))
        assertTrue(main.supportFragmentManager.fragments.none { it is OrderFinishedFragment || it is RateAppDialog })
    }

    /** An order paid online up to the bank's page; returns the page's WebView. */
    private fun MainActivity.toBank(): WebView {
        fillCart("10122" to "")
        toPayMethod()
        view<View>(R.id.order_pay_method_online).performClick()
        confirm()
        waitUntil { top().view?.findViewById<WebView>(R.id.wv) != null }
        return view(R.id.wv)
    }

    // the order's state unread after the bank's success: the lookups are retried a second apart
    // without holding the screen, and the order then ends on the finished screen
    @Test
    fun unreadStateAfterPaymentIsRetriedWithoutHoldingTheScreen() {
        login()
        val main = startMain()
        val wv = main.toBank()
        serverDown {
            shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, OrderPaymentFragment.SUCCESS_CALLBACK_URL)
            val end = System.currentTimeMillis() + 30000
            while (main.supportFragmentManager.fragments.none { it is OrderFinishedFragment }) {
                check(System.currentTimeMillis() < end)
                val start = System.currentTimeMillis()
                shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
                assertTrue(System.currentTimeMillis() - start < 1000)
                Thread.sleep(20)
            }
        }
    }

    // the bank's page, made again by the system (a configuration change), keeps its order
    @Test
    fun paymentScreenMadeAgainKeepsItsOrder() {
        login()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { controller.get().texts().contains("Коллекции") }
        val page = shadowOf(controller.get().toBank()).lastLoadedUrl
        val main = controller.recreate().get()
        waitUntil { main.supportFragmentManager.fragments.any { it is OrderPaymentFragment && it.view != null } }
        val restored = main.supportFragmentManager.fragments.first { it is OrderPaymentFragment }
        assertEquals(page, shadowOf(restored.requireView().findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        // its screens, the order screens made again among them, go before the next test
        controller.pause().stop().destroy()
    }
}
