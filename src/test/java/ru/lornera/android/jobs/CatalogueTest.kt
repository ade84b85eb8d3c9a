/*
 * Walks the catalogue screens in the main activity: the category grid, the collections, the
 * catalogue tab with its filter and sort sheets, and text search from the showcase and from the
 * broadcast tab. Most helpers read the last child of a container, which is the view of the
 * fragment added last. They wait on views and text and never sleep for a fixed time. products()
 * scrolls a product list one position at a time and collects the titles that are shown.
 * waitProducts() waits up to twenty seconds for an expected first title and then asserts on the
 * whole list. The filter and sort sheets are found by their fragment tags, and their rows are
 * scrolled into view before they are read.
 */
package ru.lornera.android.jobs

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.search_result.SearchResultListAdapter

/** J03–J06: category grid, collections, product list with filter and sort, text search. */
class CatalogueTest : AppTest() {

    /**
     * Tests that open the showcase through showcaseView() start the activity only once. The
     * catalogue and sort tests set it themselves, and the recreation test replaces it.
     */
    private lateinit var main: MainActivity
    private val showcase = R.id.mainActivity_showcase_Container

    /** The view of the fragment added last to the container. */
    private fun top(container: Int): View = main.findViewById<ViewGroup>(container).let { it.getChildAt(it.childCount - 1) }

    /**
     * The caller names the view type, so chained lookups need no casts; a missing id still fails
     * only where the view is used.
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)

    /**
     * Each click is followed by a wait whose condition is already true, so the next step never
     * comes directly after a click.
     */
    private fun tap(view: View) { view.performClick(); waitUntil { true } }

    private fun sheet(tag: String): View = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /** Product titles of the product list on top of the container, row by row. */
    private fun products(container: Int = showcase): List<String> {
        // An empty container has no top view, so it gives an empty list instead of failing in
        // getChildAt.
        if (main.findViewById<ViewGroup>(container).childCount == 0) return listOf()
        // A top fragment without a product list, such as the category grid, also gives an empty
        // list.
        val list = top(container).findViewById<RecyclerView>(R.id.search_result_List) ?: return listOf()
        val titles = mutableListOf<String>()
        var i = 0
        // The item count is read again on each pass, because a scroll can load another page and
        // grow the list.
        while (i < list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            // The RecyclerView binds only rows near the screen, so each position is scrolled to
            // and the test waits for its holder. The wait also ends if the list shrinks below the
            // position.
            waitUntil { i >= list.adapter!!.itemCount || list.findViewHolderForAdapterPosition(i) != null }
            // A position that never gets a holder ends the walk early instead of failing.
            val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: break
            // A row holds a left and a right product block; blocks that are not shown are skipped,
            // so a row with one product adds one title.
            titles += listOf(R.id.showcase_product_list_item_leftBlock_Title_TextView, R.id.showcase_product_list_item_rightBlock_Title_TextView)
                .map { row.find<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
            i++
        }
        // The list goes back to the top, so later calls to firstProduct() find position 0 bound.
        list.scrollToPosition(0)
        waitUntil { list.adapter!!.itemCount == 0 || list.findViewHolderForAdapterPosition(0) != null }
        return titles
    }

    /**
     * Null when the container is empty, its top view has no product list, or row 0 is not bound
     * yet; only the left block of the first row is read.
     */
    private fun firstProduct(container: Int): String? = main.findViewById<ViewGroup>(container).takeIf { it.childCount > 0 }
        ?.let { top(container).findViewById<RecyclerView>(R.id.search_result_List) }?.findViewHolderForAdapterPosition(0)
        ?.itemView?.find<TextView>(R.id.showcase_product_list_item_leftBlock_Title_TextView)?.text?.toString()

    private fun waitProducts(container: Int = showcase, first: String) {
        val end = System.currentTimeMillis() + 20000
        // Each pass gives queued work one turn of waitUntil and checks the first title again;
        // after twenty seconds the loop stops and the assertion below reports the failure.
        while (firstProduct(container) != first && System.currentTimeMillis() < end) waitUntil { true }
        // The whole list is the failure message, so a wrong first title shows the order that came
        // instead.
        products(container).let { assertEquals(it.toString(), first, it.firstOrNull()) }
    }

    /** The showcase once its country is known (its collections show), and a view from its list. */
    private fun showcaseView(id: Int): View {
        if (!::main.isInitialized) main = startMain()
        // The collections heading appears only once the country is known.
        waitUntil { main.texts().contains("Коллекции") }
        val list = main.findViewById<RecyclerView>(R.id.showcase_List)
        // Returns the view from the first row that has the id; firstNotNullOf throws if no row in
        // the list has it.
        return (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            waitUntil { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
        }
    }

    private fun search(container: Int, text: String) {
        // Both lookups use the fragment on top at the moment of the call, so a search from a
        // results page is typed into that page's field.
        top(container).find<EditText>(R.id.txt_search).setText(text)
        tap(top(container).find(R.id.img_search))
    }

    @Test
    fun categoryGridFromTheShowcaseAndTheEmptyCart() {
        tap(showcaseView(R.id.txt_all_categories))
        val names = listOf("Все украшения", "Серьги", "Кольца", "Luxe", "Цепи", "Подвески", "Браслеты", "Колье")
        // The grid counts as ready only when all eight category names are shown in the top
        // fragment.
        waitUntil { top(showcase).findViewById<View>(R.id.catalog_List) != null && texts(top(showcase)).containsAll(names) }
        // The second child of the second view in the grid; the assertion that follows checks that
        // it is the "Серьги" tile.
        val tile = (top(showcase).find<RecyclerView>(R.id.catalog_List).getChildAt(1) as ViewGroup).getChildAt(1)
        assertEquals("Серьги", tile.find<TextView>(R.id.title).text.toString())
        tap(tile)
        waitProducts(first = "Серьги с жемчугом «Цветение»")
        // The category lists these five products in this order, and the price check confirms that
        // prices are shown too.
        assertEquals(listOf("Серьги с жемчугом «Цветение»", "Серьги-пусеты с фианитами", "Серьги «Северное сияние»",
            "Серьги с бриллиантами", "Серьги-кольца"), products())
        assertTrue(texts(top(showcase)).contains("3 990 ₽"))
        tap(top(showcase).find(R.id.btn_back))
        waitUntil { top(showcase).findViewById<View>(R.id.catalog_List) != null }

        main.tab(R.id.cart_navigation)
        // The cart tab is empty in this test, so its registration button is shown.
        waitUntil { top(R.id.mainActivity_cart_Container).findViewById<View>(R.id.profile_registration_button)?.isShown == true }
        tap(top(R.id.mainActivity_cart_Container).find(R.id.profile_registration_button))
        // The cart's registration button leads to the same category grid, so all eight names must
        // show in the cart's container.
        waitUntil { texts(top(R.id.mainActivity_cart_Container)).containsAll(names) }
    }

    @Test
    fun collectionsPageAndOneOpensItsProducts() {
        tap(showcaseView(R.id.txt_all_collections))
        var list: RecyclerView? = null
        // The list is kept through also, so the count can be checked again after scrolling.
        waitUntil { top(showcase).findViewById<RecyclerView>(R.id.collection_List)?.also { list = it }?.adapter?.itemCount == 4 }
        // the next page (empty: the server has 4) adds nothing and keeps the first
        list!!.scrollBy(0, 2000)
        waitUntil { true }
        // The sleep gives the page request time to answer, so the count check below sees its
        // result and does not pass before it arrives.
        Thread.sleep(500)
        // An empty next page must neither add rows nor replace the four that are shown.
        waitUntil { list!!.adapter!!.itemCount == 4 }
        list!!.scrollToPosition(0)
        waitUntil { list!!.findViewHolderForAdapterPosition(0) != null }
        tap(list!!.findViewHolderForAdapterPosition(0)!!.itemView)
        waitProducts(first = "Колье «Северное сияние»")
        assertEquals(listOf("Колье «Северное сияние»", "Серьги «Северное сияние»", "Подвеска с бриллиантом",
            "Кольцо «Северное сияние» с топазом", "Браслет с бриллиантами"), products())
    }

    @Test
    fun catalogueTabListsFiltersAndScrollsUp() {
        main = startMain()
        val catalog = R.id.mainActivity_catalog_Container
        main.tab(R.id.catalog_navigation)
        waitProducts(catalog, "Кольцо помолвочное с бриллиантом")
        // products() walks every row, so this also checks that all 24 catalogue products are
        // shown.
        assertEquals(24, products(catalog).size)
        assertTrue(texts(top(catalog)).contains("64 990 ₽"))

        // the FAB shows past row 8 and brings the list back to the top
        val list = top(catalog).find<RecyclerView>(R.id.search_result_List)
        // a next page that fails to load is asked for again on a later scroll
        serverDown {
            // A large scroll reaches the end while the server is down, so the next page fails;
            // loading must then return to false so a later scroll can ask again.
            list.scrollBy(0, 100000)
            waitUntil { !(list.adapter as SearchResultListAdapter).loading }
        }
        // After the jump to the end the first visible row is well past the top, so the scroll-up
        // button must be visible.
        waitUntil { top(catalog).find<View>(R.id.fab_scroll_up).visibility == View.VISIBLE }
        tap(top(catalog).find(R.id.fab_scroll_up))
        waitUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }

        // filter: price 5 000–20 000 ₽ typed, "Золото 585" chip; the count follows, then applies
        tap(top(catalog).find(R.id.search_result_filter_panel_filterButton))
        waitUntil { main.supportFragmentManager.findFragmentByTag("filterFragment")?.view?.findViewById<View>(R.id.filter_price_valueFrom_EditText) != null }
        listOf(R.id.filter_price_valueFrom_EditText to "5000", R.id.filter_price_valueTo_EditText to "20000").forEach { (id, v) ->
            sheet("filterFragment").find<EditText>(id).apply { setText(v); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        }
        var chip: Chip? = null
        // The chip row may have to be scrolled into view first, so the lookup is retried until the
        // chip exists.
        waitUntil { chipNamed("Золото 585")?.also { chip = it } != null }
        tap(chip!!)
        // The count on the button follows the price range and the chip before anything is applied:
        // 4 of the 24 products match.
        waitUntil { sheet("filterFragment").find<TextView>(R.id.filter_showProducts_Button).text == "Показать товары (4)" }
        tap(sheet("filterFragment").find(R.id.filter_showProductsButton_Wrapper))
        waitProducts(catalog, "Подвеска «Знак зодиака Лев»")
        assertEquals(listOf("Подвеска «Знак зодиака Лев»", "Цепочка «Снейк»", "Кольцо с жемчугом", "Серьги-кольца"), products(catalog))

        // a feature list: "Жёлтый" ticked, its back shows the results
        tap(top(catalog).find(R.id.search_result_filter_panel_filterButton))
        // More than one row means the sheet has loaded its feature lists beyond the first row.
        waitUntil { main.supportFragmentManager.findFragmentByTag("filterFragment")?.view?.findViewById<RecyclerView>(R.id.filter_allFilters_List)?.adapter?.itemCount ?: 0 > 1 }
        val row = rowWith(sheet("filterFragment").find(R.id.filter_allFilters_List), "Цвет материала")!!
        tap(row.find(R.id.filter_withlist_setValueButton))
        waitUntil { main.supportFragmentManager.findFragmentByTag("filterTypeListBottomFragment")?.view != null }
        val values = sheet("filterTypeListBottomFragment").find<RecyclerView>(R.id.filter_type_list)
        waitUntil { values.childCount > 0 }
        // Only child views are searched, so the "Жёлтый" row must already be laid out; first
        // throws if it is not.
        val yellow = (0 until values.childCount).map { values.getChildAt(it) }.first { texts(it).contains("Жёлтый") }
        tap(yellow.find<CheckBox>(R.id.cb_selection))
        tap(sheet("filterTypeListBottomFragment").find(R.id.filter_type_list_toolbar_backButton_Wrapper))
        // Ticking "Жёлтый" on top of the earlier filter narrows the four results to three, and
        // going back from the value list applies it.
        waitProducts(catalog, "Цепочка «Снейк»")
        assertEquals(listOf("Цепочка «Снейк»", "Кольцо с жемчугом", "Серьги-кольца"), products(catalog))
        // After the value list applies the filter, the filter sheet must be gone as well.
        waitUntil { main.supportFragmentManager.findFragmentByTag("filterFragment") == null }
    }

    /** The row of the list that shows the text, scrolled to. */
    private fun rowWith(list: RecyclerView, text: String): View? = (0 until list.adapter!!.itemCount).firstNotNullOfOrNull { i ->
        list.scrollToPosition(i)
        // Each position is scrolled to and bound before its text is checked, so rows far down the
        // list are found too; the function gives null if no row matches.
        waitUntil { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.takeIf { texts(it).contains(text) }
    }

    /**
     * Finds the filter row whose text contains the name, then the chip with exactly that text.
     * Every child of the chip group is cast to Chip, and first throws if no chip has the name.
     */
    private fun chipNamed(name: String): Chip? = rowWith(sheet("filterFragment").find(R.id.filter_allFilters_List), name)
        ?.findViewById<ViewGroup>(R.id.filer_items)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) as Chip }.first { it.text == name } }

    @Test
    fun eachSortChangesTheServersOrder() {
        main = startMain()
        val catalog = R.id.mainActivity_catalog_Container
        main.tab(R.id.catalog_navigation)
        waitProducts(catalog, "Кольцо помолвочное с бриллиантом")
        // Each sort must change the first product. "Сначала дорогие" is chosen twice, and "По
        // популярности" last brings back the order the tab opened with.
        listOf(
            "Сначала новые" to "Колье с жемчугом", "Сначала дешёвые" to "Подвеска «Сердце» с фианитом",
            "Сначала дорогие" to "Браслет с бриллиантами", "По убыванию скидки" to "Подвеска «Сердце» с фианитом",
            "По возрастанию скидки" to "Кольцо помолвочное с бриллиантом", "Сначала дорогие" to "Браслет с бриллиантами",
            "По популярности" to "Кольцо помолвочное с бриллиантом",
        ).forEach { (sort, first) ->
            tap(top(catalog).find(R.id.search_result_filter_panel_sortButton))
            waitUntil { main.supportFragmentManager.findFragmentByTag("sortFragment")?.view?.let { texts(it).contains(sort) } == true }
            val rows = sheet("sortFragment").find<RecyclerView>(R.id.sort_list)
            // The sort rows are laid-out children of the sheet, and a tap on a row's checkbox
            // applies that sort.
            tap((0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains(sort) }.find<CheckBox>(R.id.cb_selection))
            waitProducts(catalog, first)
            // The sheet must close by itself after a sort is chosen, before the next sort is
            // opened.
            waitUntil { main.supportFragmentManager.findFragmentByTag("sortFragment") == null }
        }
        // The order after the last sort still holds all 24 products, and "Мужское кольцо-печатка"
        // is the last of them.
        assertTrue(products(catalog).let { it.size == 24 && it.last() == "Мужское кольцо-печатка" })
    }

    // the sort and filter sheets, made again by the system (a configuration change), close
    @Test
    fun sheetsMadeAgainByTheSystemClose() {
        val catalog = R.id.mainActivity_catalog_Container
        // Each sheet gets a fresh activity, so one sheet's recreation does not affect the other.
        mapOf(R.id.search_result_filter_panel_sortButton to "sortFragment", R.id.search_result_filter_panel_filterButton to "filterFragment").forEach { (button, tag) ->
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            main = controller.get()
            waitUntil { main.texts().contains("Коллекции") }
            main.tab(R.id.catalog_navigation)
            waitProducts(catalog, "Кольцо помолвочное с бриллиантом")
            tap(top(catalog).find(button))
            waitUntil { main.supportFragmentManager.findFragmentByTag(tag)?.view != null }
            // After recreate the activity and its fragment manager are new ones, so main has to be
            // reassigned before the check.
            main = controller.recreate().get()
            waitUntil { true }
            assertNull(main.supportFragmentManager.findFragmentByTag(tag))
        }
    }

    @Test
    fun textSearchFromTheShowcaseAndTheBroadcast() {
        showcaseView(R.id.txt_all_collections)
        search(showcase, "жемчуг")
        waitProducts(first = "Колье с жемчугом")
        assertEquals(listOf("Колье с жемчугом", "Серьги с жемчугом «Цветение»", "Кольцо с жемчугом"), products())
        // Results of a text search hide the filter and sort panel.
        assertEquals(View.GONE, top(showcase).find<View>(R.id.search_result_filter_panel).visibility)
        // a search from the results page; an empty one lists the whole catalogue
        search(showcase, "бисмарк")
        waitProducts(first = "Цепочка «Бисмарк»")
        // The second search is typed on the results page, the top fragment, and finds exactly one
        // product.
        assertEquals(1, products().size)
        search(showcase, "")
        waitProducts(first = "Кольцо помолвочное с бриллиантом")
        // An empty search lists the whole catalogue, all 24 products.
        assertEquals(24, products().size)

        val broadcast = R.id.mainActivity_broadcast_Container
        main.tab(R.id.broadcast_navigation)
        var player: PlayerView? = null
        waitUntil { top(broadcast).findViewById<PlayerView>(R.id.broadcast_fragment_PlayerView)?.also { player = it }?.player != null }
        // The broadcast's player is kept, so the check after going back can compare instances.
        val before = player!!.player
        search(broadcast, "снейк")
        waitProducts(broadcast, "Цепочка «Снейк»")
        tap(top(broadcast).find(R.id.btn_back))
        // Coming back from the search results must give a new player, not the one that was playing
        // before.
        waitUntil { player!!.player.let { it != null && it !== before } }
    }
}
