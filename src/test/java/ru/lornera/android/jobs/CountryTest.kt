/*
 * Robolectric tests drive MainActivity through the country picker and check what follows from the
 * choice: the settings saved in PreferenceStorage, prices converted by the stored kurs, the phone
 * field's hint and formatting, and the profile row. Each test starts the activity and waits on
 * views with waitUntil. Rows are clicked by their text through chooseCountry. The second test also
 * reaches into the hidden BroadcastFragment and lays its list out by hand. With the server down,
 * it checks that a failed reload leaves that list empty.
 */
package ru.lornera.android.jobs

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.models.app_settings.AppSettingsResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.type.broadcast.BroadcastFragment

/** J02: choosing the country sets prices (kurs, sign), the phone mask and the profile's row. */
class CountryTest : AppTest() {

    /**
     * Waits until the picker list exists and one of its rows shows the name, then clicks the first
     * child that contains it. Only attached children are searched, so a name outside the bound
     * rows fails with NoSuchElementException.
     */
    private fun chooseCountry(main: MainActivity, name: String) {
        waitUntil { main.findViewById<RecyclerView>(R.id.choose_country_List)?.let { texts(it).contains(name) } == true }
        val list = main.findViewById<RecyclerView>(R.id.choose_country_List)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(name) }.performClick()
    }

    /**
     * Reads the stored settings afresh on each call, so the waits below see what the app saved
     * after the choice.
     */
    private fun settings() = PreferenceStorage(RuntimeEnvironment.getApplication()).fetchAppSettings()

    @Test
    fun unknownSavedCountryAsksForOneAndPricesFollowItsKurs() {
        // commit() writes synchronously, so the unknown country is stored before the activity
        // built below reads its settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("lornera_preferences", Context.MODE_PRIVATE)
            .edit().putString("APP_SETTINGS", Gson().toJson(AppSettingsResult("Атлантида", "xx", "XXX", "X", "", "", 1.0))).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseCountry(main, "Беларусь")

        waitUntil { settings().iso == "by" }
        assertEquals(28.5, settings().kurs, 0.0)
        // 49 990 ₽ / 28.5
        val list = main.findViewById<RecyclerView>(R.id.showcase_List)
        waitUntil { list.isShown && (list.adapter?.itemCount ?: 0) > 3 }
        // The list binds only rows near the viewport, so scrolling to the last position brings
        // rows further down into the view tree where their texts can be read.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { main.texts().containsAll(listOf("Серьги с бриллиантами", "1 754 Br")) }
    }

    @Test
    fun profileRowSwitchesCountryFlagPhoneMaskAndRefreshesTheBroadcast() {
        val main = startMain()
        main.tab(R.id.broadcast_navigation)
        waitUntil { main.texts().contains("Кольцо помолвочное с бриллиантом") }
        main.tab(R.id.profile_navigation)
        // A lambda finds the row again on each use rather than holding a view found before the
        // country change.
        val row = { main.findViewById<View>(R.id.container_choose_country) }
        waitUntil { row()?.isShown == true && texts(row()).contains("Россия") }
        val phone = main.findViewById<EditText>(R.id.txt_phone)
        assertEquals(main.getString(R.string.hint_input_phone_ru), phone.hint)

        row().performClick()
        chooseCountry(main, "Казахстан")
        waitUntil { row().isShown && texts(row()).contains("Казахстан") }
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.flag).visibility)
        assertEquals(main.getString(R.string.hint_input_phone), phone.hint)
        phone.setText("77011234567")
        // The Kazakh number keeps its digits and gains only a leading plus, unlike the masked
        // Russian form.
        assertEquals("+77011234567", phone.text.toString())

        // the hidden broadcast screen reloads its products in the new currency: 64 990 ₽ / 0.19
        val broadcast = main.supportFragmentManager.fragments.filterIsInstance<BroadcastFragment>().single()
        val products = broadcast.requireView().findViewById<RecyclerView>(R.id.broadcast_product_List)
        waitUntil {
            // The fragment is hidden, so its list gets no layout pass of its own; measuring and
            // laying it out at 320×2000 inside the wait creates rows for whatever data has arrived
            // by each check.
            products.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            products.layout(0, 0, 320, 2000)
            (0 until products.childCount).any {
                // 64 990 / 0.19 is 342 052.6, so the expected text is the price rounded to the
                // nearest whole tenge.
                products.getChildAt(it).findViewById<TextView>(R.id.products_on_broadcast_list_item_leftBlock_NewPrice_TextView).text == "342 053 ₸"
            }
        }

        // a change whose reload fails leaves no products of the old country on air
        row().performClick()
        waitUntil { main.findViewById<RecyclerView>(R.id.choose_country_List)?.let { texts(it).contains("Россия") } == true }
        serverDown {
            chooseCountry(main, "Россия")
            waitUntil { products.adapter!!.itemCount == 0 }
        }
    }
}
