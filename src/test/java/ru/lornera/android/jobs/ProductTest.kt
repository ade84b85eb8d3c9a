package ru.lornera.android.jobs

import android.content.Intent
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity

/** J07–J10: the product card, its reviews, size choice and add to cart, favourites. */
class ProductTest : ShopTest() {

    @Test
    fun productCardShowsTheProduct() {
        val main = startMain()
        main.openFromShowcase("Колье с жемчугом")
        val card = main.shown(R.id.product_details_nestedScrollView)
        val shown = listOf("KE-013", "Колье с жемчугом", "24 990 ₽", "29 990 ₽", "16%", "Отзывов: 3", "Отзывы (3)",
            "Колье с жемчугом. Металл: золото 585, вставка: жемчуг. Украшение с гарантией и сертификатом.", "Материал", "Золото 585", "Вставка", "Жемчуг")
        assertEquals(listOf<String>(), shown - texts(card))
        val oldPrice = (main.shown(R.id.product_details_productOldPrice) as TextView)
        assertEquals(1, (oldPrice.text as Spanned).getSpans(0, 1, StrikethroughSpan::class.java).size)
        // related products of its collection: prices of the other "Цветение" pieces
        waitUntil { texts(card).containsAll(listOf("2 990 ₽", "3 990 ₽", "4 290 ₽")) }

        // the video page first, then the four images
        val pager = (main.shown(R.id.product_details_ViewPager) as ViewPager2)
        assertEquals(5, pager.adapter!!.itemCount)
        assertTrue(main.shown(R.id.product_details_ViewPager_Indicator).isShown)

        // share
        main.shown(R.id.btn_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/catalog/10137/"))

        // an image opens full screen
        pager.currentItem = 1
        waitUntil { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1) != null }
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { main.visible(R.id.product_image_fragment_ViewPager) != null }
        main.onBackPressed()
        waitUntil { card.isShown }

        // back to the showcase
        main.shown(R.id.btn_back).performClick()
        waitUntil { !card.isShown && main.visible(R.id.showcase_List) != null }
    }

    @Test
    fun reviewsWithPhotos() {
        val main = startMain()
        main.openFromShowcase("Колье с жемчугом")
        main.shown(R.id.btn_reviews).performClick()
        main.waitText("Мария Петрова")
        assertTrue(main.texts().containsAll(listOf("Отзывы (3)", "02.05.2025", "Очень красивое украшение, ношу не снимая.")))
        (main.shown(R.id.review_list) as RecyclerView).scrollToPosition(3)
        main.waitText("Камень сверкает, как на фото.")
        // the photos of the last review, the second one in the pager
        var photo: View? = null
        waitUntil {
            val photos = all(main.window.decorView).lastOrNull { it.id == R.id.img_list && it.isShown && (it as RecyclerView).adapter?.itemCount == 2 }
            photo = (photos as RecyclerView?)?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.img_review_preview)
            photo != null
        }
        photo!!.performClick()
        main.waitText("2 из 2")
    }

    // the framework's own NumberPicker runs here: it reads its displayed values by the picker's range
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sizeIsChosenBeforeTheAddAndSent() {
        val main = startMain()
        main.openFromShowcase("Кольцо «Северное сияние» с топазом")
        main.shown(R.id.product_details_addToCart_Button).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<MaterialNumberPicker>(R.id.choose_size_dialog_body_MaterialNumberPicker)
        assertEquals(listOf("16", "16.5", "17", "17.5", "18"), picker.displayedValues.toList())
        // the first size, as the picker opens
        dialog.findViewById<View>(R.id.choose_size_dialog_chooseButton).performClick()
        assertTrue(all(ShadowToast.getLatestToast().view!!).any { it is TextView && it.text.toString() == "Товар добавлен в корзину" })
        waitUntil { main.cartBadge() == 1 }
        main.waitText("В корзине")

        // in the cart with its size; a second tap on the card's button opens the cart
        main.shown(R.id.product_details_addToCart_Button).performClick()
        waitUntil { main.findViewById<View>(R.id.mainActivity_cart_Container).isShown }
        assertEquals("16", (main.shown(R.id.cart_item_size) as TextView).text)
        assertTrue(main.texts().contains("Кольцо «Северное сияние» с топазом"))
    }

    // the card's own size button chooses a size without adding the ring; the add then takes that size
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sizeButtonChoosesTheSizeThatTheAddTakes() {
        val main = startMain()
        main.openFromShowcase("Кольцо «Северное сияние» с топазом")
        val button = main.shown(R.id.product_details_chooseSize_Button) as TextView
        assertEquals("Выберите размер", button.text)
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // a swipe up by one row of the three shown brings the second size to the middle
        val picker = dialog.findViewById<MaterialNumberPicker>(R.id.choose_size_dialog_body_MaterialNumberPicker)
        picker.scrollBy(0, -picker.height / 3)
        dialog.findViewById<View>(R.id.choose_size_dialog_chooseButton).performClick()
        assertEquals("Размер: 16.5", button.text)
        assertEquals(0, ShadowToast.shownToastCount())
        // opened again, the picker stands at the size chosen
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } }
        val again = ShadowDialog.getLatestDialog()
        assertEquals(2, again.findViewById<MaterialNumberPicker>(R.id.choose_size_dialog_body_MaterialNumberPicker).value)
        again.findViewById<View>(R.id.choose_size_dialog_chooseButton).performClick()
        assertEquals("Размер: 16.5", button.text)

        main.shown(R.id.product_details_addToCart_Button).performClick()
        assertTrue(ShadowDialog.getLatestDialog() === again && !again.isShowing)
        waitUntil { main.cartBadge() == 1 }
        main.waitText("В корзине")
        main.shown(R.id.product_details_addToCart_Button).performClick()
        waitUntil { main.findViewById<View>(R.id.mainActivity_cart_Container).isShown }
        assertEquals("16.5", (main.shown(R.id.cart_item_size) as TextView).text)
    }

    @Test
    fun unavailableProductIsNotAdded() {
        val main = startMain()
        main.openFromShowcase("Колье «Северное сияние»")
        main.tap("0 ₽")
        main.waitText("BR-025")
                main.shown(R.id.product_details_addToCart_Button).performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Нет в наличии", shadowOf(alert).title)
        assertEquals(0, main.cartBadge())
    }

    @Test
    fun favouritesAreKeptAcrossScreens() {
        val main = startMain()
        // empty at first, with the way back to shopping
        main.tab(R.id.profile_navigation)
        main.tap("Избранное")
        waitUntil { main.visible(R.id.view_no_data_found) != null }
        main.tap("Перейти в каталог")
        waitUntil { main.visible(R.id.catalog_List) != null }

        // the heart on a showcase tile
        main.tab(R.id.showcase_navigation)
        main.scrollTo("Подвеска «Знак зодиака Лев»")
        main.heartOf("Подвеска «Знак зодиака Лев»").performClick()
        waitUntil { main.heartOf("Подвеска «Знак зодиака Лев»").isChecked }
        // the card knows it, and its heart adds another
        main.openFromShowcase("Колье с жемчугом")
        main.shown(R.id.product_details_addToFavorites_Button).performClick()
        main.waitText("В избранном")

        // Profile → favourites lists both from the server; add to cart from there
        main.tab(R.id.profile_navigation)
        assertEquals("2", (main.shown(R.id.txt_count) as TextView).text.toString())
        main.tap("Избранное")
        main.waitText("Колье с жемчугом")
        assertTrue(main.texts().contains("Подвеска «Знак зодиака Лев»"))
        main.inTile("Подвеска «Знак зодиака Лев»") { it is TextView && it.text.toString() == "В корзину" }.performClick()
        waitUntil { main.cartBadge() == 1 }
        // off again on the card: gone from the showcase tile
        main.tab(R.id.showcase_navigation)
        main.shown(R.id.product_details_addToFavorites_Button).performClick()
        main.waitText("В избранное")
        main.shown(R.id.btn_back).performClick()
        main.scrollTo("Колье с жемчугом")
        assertFalse(main.heartOf("Колье с жемчугом").isChecked)
    }
}

/** Finding, tapping and reading the app's views by what they show. */
abstract class ShopTest : AppTest() {

    /** Shown view by id, once it is on screen. */
    fun MainActivity.shown(id: Int): View {
        lateinit var view: View
        waitUntil { visible(id)?.also { view = it } != null }
        return view
    }

    /** The shown view with that id, the topmost where several screens hold one. */
    fun MainActivity.visible(id: Int): View? = all(window.decorView).lastOrNull { it.id == id && it.isShown }

    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf()

    fun MainActivity.textView(text: String): TextView? =
        all(window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } as TextView?

    fun MainActivity.waitText(text: String) = waitUntil { textView(text) != null }

    /** Clicks the view that handles a tap on the text. */
    fun MainActivity.tap(text: String) {
        waitText(text)
        var view: View = textView(text)!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    fun MainActivity.scrollTo(name: String) {
        val list = findViewById<RecyclerView>(R.id.showcase_List)
        var row = 0
        waitUntil { textView(name) != null || run { list.adapter!!.itemCount.takeIf { it > 0 }?.let { list.scrollToPosition(row++ % it) }; false } }
    }

    fun MainActivity.openFromShowcase(name: String) {
        tab(R.id.showcase_navigation)
        scrollTo(name)
        tap(name)
        waitUntil { visible(R.id.product_details_productName).let { it is TextView && it.text.toString() == name } }
    }

    /** The view of the product tile with that name that matches. */
    fun MainActivity.inTile(name: String, match: (View) -> Boolean): View {
        var block = textView(name)!!.parent as ViewGroup
        while (all(block).none(match)) block = block.parent as ViewGroup
        return all(block).first(match)
    }

    fun MainActivity.heartOf(name: String) = inTile(name) { it is CheckBox } as CheckBox

    /** The count the cart tab's badge draws. */
    fun MainActivity.cartBadge(): Int {
        val icon = findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).menu.findItem(R.id.cart_navigation).icon
        return icon.javaClass.getDeclaredField("drawNumber").apply { isAccessible = true }.getInt(icon)
    }
}
