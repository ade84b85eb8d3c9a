/*
 * Drives the cart screen through the running main activity: each test adds products from their
 * cards, opens the cart tab and checks the line's quantity, the cart badge and the total after
 * every step. The private extensions share one flow: add() waits for the badge to grow by one, so
 * the cart tab always opens on a cart that already holds the product. amount() and total() read
 * the shown quantity field and total price as text, and promo() types a code and presses the apply
 * button.
 */
package ru.lornera.android.jobs

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import java.time.Duration

/** J11–J12: the cart with its quantities and removal; the promo code. */
class CartTest : ShopTest() {

    @Test
    fun cartLinesQuantitiesAndOrder() {
        val main = startMain()
        main.add("Подвеска «Знак зодиака Лев»")
        main.tab(R.id.cart_navigation)
        main.waitText("Подвеска «Знак зодиака Лев»")
        assertEquals("1", main.amount())
        assertEquals("7 990 ₽", main.total())
        // a press on the line, where no button takes it, lights it until released
        val card = main.shown(R.id.my_order_item_card_container) as ViewGroup
        // Coordinates 5,5 land in the card's corner, where no plus, minus or title button takes
        // the touch.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Runs the main looper a second ahead, so anything the press schedules has run before the
        // alpha is read.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        // The card's last child is the overlay that is dimmed to half while the finger is down.
        assertEquals(0.5f, card.getChildAt(card.childCount - 1).alpha)
        // The cancel ends the press so the dimming does not carry over into the clicks that
        // follow.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5f, 5f, 0))

        main.shown(R.id.cart_item_button_plus).performClick()
        // Both the line's field and the badge must reach 2 before the total is read; one unit at 7
        // 990 gives 15 980 ₽.
        waitUntil { main.amount() == "2" && main.cartBadge() == 2 }
        assertEquals("15 980 ₽", main.total())
        main.shown(R.id.cart_item_button_minus).performClick()
        // Minus on a line of two leaves one unit and the line itself, so the total falls back to 7
        // 990 ₽.
        waitUntil { main.amount() == "1" && main.cartBadge() == 1 }
        assertEquals("7 990 ₽", main.total())

        // a line opens its card
        main.tap("Подвеска «Знак зодиака Лев»")
        // The product card counts as open once its name view shows the same title as the cart
        // line.
        waitUntil { (main.visible(R.id.product_details_productName) as TextView?)?.text.toString() == "Подвеска «Знак зодиака Лев»" }
        main.shown(R.id.btn_back).performClick()

        // no phone in the profile: the order button leads to the login screen
        main.tap("Оформить заказ")
        // No phone has been saved in this test, so the order button opens the login screen, which
        // is known by its close button.
        waitUntil { main.visible(R.id.btn_close_login) != null }
    }

    @Test
    fun minusRemovesOneUnitOfASizedLineAndTheLastUnitTheLine() {
        val main = startMain()
        // Picker value 2 is chosen in the size dialog; the cart line then shows it as size 45.
        main.add("Колье с жемчугом", size = 2)
        main.tab(R.id.cart_navigation)
        main.waitText("Колье с жемчугом")
        main.shown(R.id.cart_item_button_plus).performClick()
        waitUntil { main.amount() == "2" }
        assertEquals("45", (main.shown(R.id.cart_item_size) as TextView).text)
        // Two units of the necklace give 49 980 ₽, so one unit costs 24 990 ₽.
        assertEquals("49 980 ₽", main.total())

        main.shown(R.id.cart_item_button_minus).performClick()
        waitUntil { main.amount() == "1" && main.cartBadge() == 1 }
        // The size label is still 45 after a unit is removed, so minus takes away a unit of this
        // size and keeps the line.
        assertEquals("45", (main.shown(R.id.cart_item_size) as TextView).text)
        main.shown(R.id.cart_item_button_minus).performClick()
        // Minus on the last unit removes the line, and with it the cart's only content, so the
        // empty cart text shows.
        main.waitText("В корзине пока пусто")
        assertEquals(0, main.cartBadge())
        main.tap("Перейти в каталог")
        waitUntil { main.visible(R.id.catalog_List) != null }
    }

    @Test
    fun promoCodeAppliesAndAChangeClearsIt() {
        val main = startMain()
        main.add("Подвеска «Знак зодиака Лев»")
        main.tab(R.id.cart_navigation)
        main.tap("У Вас есть промокод?")
        main.promo("SPRING10")
        // The total drops from 7 990 to 7 191 ₽, a tenth off, and the old price stays on screen
        // beside it.
        waitUntil { main.total() == "7 191 ₽" }
        assertEquals("7 990 ₽", (main.shown(R.id.cart_order_total_price_old) as TextView).text)
        assertTrue((main.shown(R.id.txt_promo) as TextView).text.startsWith("Промокод SPRING10 применён"))
        assertTrue(main.shown(R.id.img_result).isShown)

        // a change of the cart drops it
        main.shown(R.id.cart_item_button_plus).performClick()
        waitUntil { main.amount() == "2" }
        assertEquals("15 980 ₽", main.total())
        // The plus changes the cart, so the total goes back to two full prices, the promo field is
        // emptied and the apply button shows again.
        assertEquals("", (main.shown(R.id.txt_promo) as EditText).text.toString())
        assertTrue(main.shown(R.id.btn_add_promocode).isShown)
    }

    @Test
    fun wrongOrEmptyPromoCodeShowsTheErrorPanel() {
        val main = startMain()
        main.add("Подвеска «Знак зодиака Лев»")
        main.tab(R.id.cart_navigation)
        main.tap("У Вас есть промокод?")
        // An unknown code and an empty field must each open the error panel and leave the total at
        // 7 990 ₽. The panel has to be closed before the next code is tried.
        for (code in listOf("NOSUCH", "")) {
            main.promo(code)
            main.waitText("Промокод не найден")
            assertEquals("7 990 ₽", main.total())
            main.tap("Закрыть")
            waitUntil { main.visible(R.id.view_err_promo) == null }
        }
    }

    /**
     * Adds one unit from the product card and returns once the badge has grown by one. A size
     * above zero makes the test choose it in the size dialog that the add button opens.
     */
    private fun MainActivity.add(name: String, size: Int = 0) {
        openFromShowcase(name)
        val before = cartBadge()
        shown(R.id.product_details_addToCart_Button).performClick()
        if (size > 0) {
            // The size dialog appears only after the click has been handled, so the test waits
            // until it is showing before it looks up its views.
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            val picker = dialog.findViewById<android.widget.NumberPicker>(R.id.choose_size_dialog_body_MaterialNumberPicker)
            picker.value = size
            // Setting the picker's value in code does not notify its listener, so the test calls
            // the listener through the shadow, as a user's scroll of the picker would.
            org.robolectric.Shadows.shadowOf(picker).onValueChangeListener.onValueChange(picker, 1, size)
            dialog.findViewById<View>(R.id.choose_size_dialog_chooseButton).performClick()
        }
        // Taking the count before the click means the wait also holds when the cart was not empty
        // at the start.
        waitUntil { cartBadge() == before + 1 }
    }

    /**
     * The quantity is an editable field, so it is read as text, for example "2".
     */
    private fun MainActivity.amount() = (shown(R.id.cart_item_number_items_text) as EditText).text.toString()

    private fun MainActivity.total() = (shown(R.id.cart_order_total_price) as TextView).text.toString()

    private fun MainActivity.promo(code: String) {
        (shown(R.id.txt_promo) as EditText).setText(code)
        shown(R.id.btn_add_promocode).performClick()
    }
}
