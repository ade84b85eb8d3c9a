/*
 * Robolectric tests cover signing in by phone and SMS code, with registration of a new number.
 * They also cover login from the cart's order button for a known user, login by e-mail with
 * logout, the phone mask after a country change, and editing "my info". Codes are read from
 * StubServer, which keeps the last code sent to each number. Results are checked on screen, in the
 * PreferenceStorage profile, or through direct POSTs to the test server. Private MainActivity
 * extensions find views by id or text across the whole decor view.
 */
package ru.lornera.android.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.TestServer
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.repositories.PreferenceStorage
import stubserver.StubServer

/** J13–J16: login by phone and SMS code (with registration), by e-mail, logout, "my info". */
class LoginTest : AppTest() {

    @Test
    fun newUserRegistersFromTheProfileForm() {
        val main = startMain().openProfile()
        main.shown<View>(R.id.btn_login_phone).performClick()
        // An empty phone is refused before any request, and the error text is shown.
        assertTrue(main.shown<View>(R.id.txt_err).isShown)

        main.shown<EditText>(R.id.txt_phone).setText("9995550101")
        // Ten digits typed without a country code take the +7 mask, so 9995550101 reads +7 (999)
        // 555-01-01.
        assertEquals("+7 (999) 555-01-01", main.shown<EditText>(R.id.txt_phone).text.toString())
        main.shown<View>(R.id.btn_login_phone).performClick()
        main.waitShown<View>(R.id.btn_apply)

        // a wrong code is refused and cleared; "no SMS" sends a new one
        val first = StubServer.lastCode("79995550101")!!
        // Each digit is swapped for one that differs, 9 to 0 and any other to 9, so a code 4719
        // becomes 9990 and cannot match.
        main.enterCode(first.map { if (it == '9') '0' else '9' }.joinToString(""))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Неверный код" }
        // A refused code also clears the field.
        assertEquals("", main.shown<EditText>(R.id.txt_code).text.toString())
        main.shown<View>(R.id.txt_no_sms).performClick()
        // Waits until the stub holds a different code for the number, which shows the resend
        // reached the server.
        waitUntil { StubServer.lastCode("79995550101") != first }
        val code = StubServer.lastCode("79995550101")!!
        main.enterCode(code)
        // The first cell, txt1, shows the code's first digit.
        assertEquals(code.take(1), main.shown<TextView>(R.id.txt1).text.toString())

        // the new phone gets the registration screen
        main.waitShown<View>(R.id.logon_params_submit_button).let { submit ->
            assertFalse(submit.isEnabled)
            main.register("Ольга", "olga@example.ru")
        }
        main.continueFrom("Регистрация завершена")
        main.waitText { it.endsWith(", Ольга") }
        assertTrue(main.shown<View>(R.id.button_exit_profile).isShown)
        // The stored profile keeps the number with its leading 7 and without the mask's
        // formatting.
        assertEquals("79995550101", profile().phoneNumber)
    }

    @Test
    fun knownUserLogsInFromTheCartsOrderButton() {
        val cart = "cart-login-test"
        // The cart is built on the server under a fixed session id and handed to the app through
        // PreferenceStorage before start, so the app opens with that cart.
        api("shopcartadd", """{"externalUserId":"$cart","add_items":[{"id":"10119","configurationId":"10119","quantity":1}]}""")
        GlobalContext.get().get<PreferenceStorage>().setCurrentCartSessionId(cart)
        val main = startMain()
        main.tab(R.id.cart_navigation)
        main.waitText { it == "Серьги-пусеты с фианитами" }
        main.waitShown<View>(R.id.cart_order_button).performClick()

        // the country's mask comes with the country list
        waitUntil { main.waitShown<EditText>(R.id.txt_phone).hint == "+7 (___) ___-__-__" }
        main.shown<EditText>(R.id.txt_phone).setText("79990000001")
        main.shown<View>(R.id.btn_login_phone).performClick()
        main.waitShown<View>(R.id.btn_apply)
        main.enterCode(StubServer.lastCode("79990000001")!!)
        main.continueFrom("Вы вошли в аккаунт")
        assertEquals("Анна Смирнова", profile().name)
        // After login the server's cart carries user_id 1, which shows that signing in bound the
        // open cart to the user.
        assertTrue(api("shopcartinfo", """{"externalUserId":"$cart"}""").contains("\"user_id\":\"1\""))
    }

    @Test
    fun phoneMaskFollowsTheCountry() {
        val main = startMain().openProfile()
        main.shown<View>(R.id.container_choose_country).performClick()
        main.waitText { it == "Беларусь" }
        main.clickText("Беларусь")
        main.openProfile()
        waitUntil { main.shown<EditText>(R.id.txt_phone).hint == "Телефон" }
        val phone = main.shown<EditText>(R.id.txt_phone)
        // Spaces are dropped and a plus is added without the Russian mask, so "37529 1234" becomes
        // +375291234.
        phone.setText("37529 1234")
        assertEquals("+375291234", phone.text.toString())
        main.shown<View>(R.id.btn_login_phone).performClick()
        // This shorter number is refused with the error text instead of being sent.
        assertTrue(main.shown<View>(R.id.txt_err).isShown)
        phone.setText("375291234567")
        main.shown<View>(R.id.btn_login_phone).performClick()
        main.waitShown<View>(R.id.btn_apply)
        // A code recorded for the twelve-digit number shows that the request went out.
        assertTrue(StubServer.lastCode("375291234567") != null)
    }

    @Test
    fun emailLoginLogsInAndLogoutLeaves() {
        val main = startMain().openProfile()
        main.screenManager.showLogonEmailScreen()
        main.waitShown<EditText>(R.id.edit_input_email).setText("anna@example.ru")
        main.shown<EditText>(R.id.edit_input_password).setText("wrong")
        main.shown<View>(R.id.profile_enter_by_email_button).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Неверный логин или пароль" }

        main.shown<EditText>(R.id.edit_input_password).setText("secret1")
        main.shown<View>(R.id.profile_enter_by_email_button).performClick()
        main.continueFrom("Вы вошли в аккаунт")
        main.waitText { it.endsWith(", Анна Смирнова") }

        // J15: the exit button forgets the profile
        main.shown<View>(R.id.button_exit_profile).performClick()
        main.waitShown<View>(R.id.btn_login_phone)
        assertEquals("", profile().phoneNumber)
        assertFalse(main.shown<View?>(R.id.container_my_info)?.isShown ?: false)
    }

    @Test
    fun myInfoChangesNameAndCityOnTheServer() {
        val main = startMain().openProfile()
        main.shown<EditText>(R.id.txt_phone).setText("9995550202")
        main.shown<View>(R.id.btn_login_phone).performClick()
        main.waitShown<View>(R.id.btn_apply)
        main.enterCode(StubServer.lastCode("79995550202")!!)
        main.register("Пётр", "petr@example.ru")
        main.continueFrom("Регистрация завершена")
        main.waitShown<View>(R.id.container_my_info).performClick()

        // wrong input is coloured; the "ru" phone takes its mask
        val email = main.waitShown<EditText>(R.id.editTextEmail)
        val phone = main.shown<EditText>(R.id.editTextPhoneNumber)
        phone.setText("7999555")
        // Seven digits leave the field with its error background, which the shadow reports by the
        // drawable's resource id.
        assertEquals(R.drawable.edit_user_info_err_bg, shadowBackground(phone))
        phone.setText("79995550202")
        // This screen's mask differs from the login form's, keeping the last four digits together:
        // +7 (999) 555-0202.
        assertEquals("+7 (999) 555-0202", phone.text.toString())
        email.setText("petr@")
        assertEquals(R.drawable.edit_user_info_err_bg, shadowBackground(email))
        email.setText("petr@example.ru")
        main.shown<EditText>(R.id.editTextUserName).setText("Пётр Иванов")

        // the city lookup asks the server from two letters on
        main.shown<EditText>(R.id.editTextLocation).requestFocus()
        // Focusing the location field opens a popup window, taken here as the latest one
        // Robolectric recorded.
        val popup = shadowOf(main.application).latestPopupWindow.contentView
        val list = popup.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        popup.findViewById<EditText>(R.id.editTextAddress).setText("М")
        // The half-second pause gives a delayed lookup for one letter its chance to run, so an
        // empty list afterwards means no request was made.
        Thread.sleep(500)
        waitUntil { true }
        assertEquals(0, list.adapter!!.itemCount)
        popup.findViewById<EditText>(R.id.editTextAddress).setText("Мо")
        waitUntil { list.adapter!!.itemCount > 0 }
        // The popup's list is laid out by hand so that its first row exists as a child that can be
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 320, 400)
        list.getChildAt(0).performClick()
        // The chosen suggestion fills the field with its full form, while the saved profile below
        // keeps only Москва.
        assertEquals("г Москва", main.shown<EditText>(R.id.editTextLocation).text.toString())

        main.shown<View>(R.id.buttonSave).performClick()
        // Saving closes the screen, so waiting for the button to vanish waits for the save to end.
        waitUntil { main.shown<View?>(R.id.buttonSave) == null }
        waitUntil { profile().locationName == "Москва" }
        assertEquals("Пётр Иванов", profile().name)
        // The new name is also checked on the server, by asking for the user with the stored
        // serverId.
        assertTrue(api("user", """{"userIdentifier":"${profile().serverId}"}""").contains("Пётр Иванов"))

        // a save left before the server answers ends with the screen, the app staying
        main.waitShown<View>(R.id.container_my_info).performClick()
        main.waitShown<EditText>(R.id.editTextUserName).setText("Пётр Петров")
        main.shown<View>(R.id.buttonSave).performClick()
        main.shown<View>(R.id.user_info_toolbar_back_arrow).performClick()
        waitUntil { main.shown<View?>(R.id.buttonSave) == null && main.shown<View?>(R.id.container_my_info) != null }
        // The pause lets the unanswered save come back after its screen is gone; the activity must
        // still not be finishing afterwards.
        Thread.sleep(1000)
        waitUntil { true }
        assertFalse(main.isFinishing)
    }

    /**
     * Reads the profile from the PreferenceStorage held by Koin, so it sees what the app has
     * saved.
     */
    private fun profile() = GlobalContext.get().get<PreferenceStorage>().getProfile()

    private fun shadowBackground(v: View) = shadowOf(v.background).createdFromResId

    /** A request to the server as the app sends it; answers the body. */
    private fun api(path: String, body: String): String {
        // Posts the body to the test server's api path and returns the whole reply.
        // HttpURLConnection throws when the input stream is read on an error status.
        val c = URL(TestServer.start() + "api/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.reader().readText()
    }

    /**
     * Switches to the profile tab and waits for its country row, returning the activity so that
     * calls can be chained.
     */
    private fun MainActivity.openProfile(): MainActivity {
        tab(R.id.profile_navigation)
        waitShown<View>(R.id.container_choose_country)
        return this
    }

    /**
     * Waits for the code field, types the code, and presses apply.
     */
    private fun MainActivity.enterCode(code: String) {
        waitShown<EditText>(R.id.txt_code).setText(code)
        shown<View>(R.id.btn_apply).performClick()
    }

    /**
     * Fills the registration form and ticks the privacy consent box before submitting. The submit
     * button is disabled on the empty form, as the first test checks.
     */
    private fun MainActivity.register(name: String, email: String) {
        waitShown<EditText>(R.id.edit_input_name).setText(name)
        shown<EditText>(R.id.edit_input_email).setText(email)
        shown<View>(R.id.consent_privacy_police_cb).performClick()
        shown<View>(R.id.logon_params_submit_button).performClick()
    }

    /**
     * Waits for a text equal to the title, then presses the continue button on that screen.
     */
    private fun MainActivity.continueFrom(title: String) {
        waitText { it == title }
        shown<View>(R.id.btn_continue).performClick()
    }

    /**
     * Waits until any text in the activity satisfies match.
     */
    private fun MainActivity.waitText(match: (String) -> Boolean) = waitUntil { texts().any(match) }

    /**
     * Finds the TextView with exactly that text and climbs its parents until one has a click
     * listener. A missing text fails at the !!, and with no clickable ancestor the climb ends in a
     * cast failure at the window's root.
     */
    private fun MainActivity.clickText(text: String) {
        var v: View = find(window.decorView) { it is TextView && it.text.toString() == text }!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** The shown view with the id: screens left in hidden containers hold the same ids. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> MainActivity.shown(id: Int): T = find(window.decorView) { it.id == id } as T

    /**
     * Waits until a view with the id exists anywhere under the decor view, then returns it as T
     * through shown.
     */
    private fun <T : View> MainActivity.waitShown(id: Int): T {
        waitUntil { find(window.decorView) { it.id == id } != null }
        return shown(id)
    }
}
