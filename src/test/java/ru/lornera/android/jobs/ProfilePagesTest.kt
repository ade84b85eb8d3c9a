/*
 * Drives the profile tab of the running app under Robolectric and checks what its rows lead to.
 * The contacts row starts a chooser that wraps a dial intent. The info row opens a tree of pages,
 * each left again with the back button, ending in a rules list loaded from the server. Five taps
 * on the version on the about screen send a zipped log archive. Every helper follows one pattern:
 * note the current fragment from screenManager, click a view, then waitUntil a different
 * fragment's view is shown, so a step starts only once the previous screen change has settled.
 */
package ru.lornera.android.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity

/** J20 call the shop, J21 info pages, J22 about and the logs: all from the profile tab. */
class ProfilePagesTest : AppTest() {

    private fun openProfile(): MainActivity {
        val main = startMain()
        main.tab(R.id.profile_navigation)
        // The rows are looked up by id on the profile screen, so opening is complete only once the
        // info row is on screen.
        waitUntil { main.findViewById<View>(R.id.container_info)?.isShown == true }
        return main
    }

    /** The view of the screen on top, once it is shown. */
    private fun MainActivity.top(): View {
        waitUntil { screenManager.getCurrentFragment()?.view?.isShown == true }
        // The `!!` relies on the wait above, which ends only when the top fragment has a shown
        // view.
        return screenManager.getCurrentFragment()!!.requireView()
    }

    private fun MainActivity.openFrom(row: Int, title: String): View {
        val before = screenManager.getCurrentFragment()
        top().findViewById<View>(row).performClick()
        // Both conditions are needed: text already on the screen being left could match the title,
        // so the fragment must also be a different instance.
        waitUntil { screenManager.getCurrentFragment() !== before && top().let { texts(it).contains(title) } }
        return top()
    }

    private fun MainActivity.back() {
        val before = screenManager.getCurrentFragment()
        top().findViewById<View>(R.id.backButton_Wrapper).performClick()
        // Back expects no particular title, only that another fragment has replaced the one on top
        // and is shown.
        waitUntil { screenManager.getCurrentFragment() !== before && screenManager.getCurrentFragment()?.view?.isShown == true }
    }

    @Test
    fun contactsRowDialsTheCountrysPhone() {
        val main = openProfile()
        main.findViewById<View>(R.id.container_contacts).performClick()
        // The started activity is the chooser, and the dial intent sits inside it under
        // EXTRA_INTENT, as Intent.createChooser stores it.
        val chooser = shadowOf(main).nextStartedActivity
        val dial = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:88005553535"), dial.data)
    }

    @Test
    fun infoRowOpensEachPageAndTheRulesFromTheServer() {
        val main = openProfile()
        main.openFrom(R.id.container_info, main.getString(R.string.label_info))

        // The shipping page has two sub-pages. Each back returns one level, so the third back
        // leaves shipping for the info list again.
        main.openFrom(R.id.container_shipping, main.getString(R.string.delivery_title))
        main.openFrom(R.id.view_delivery_russia, main.getString(R.string.delivery_rf))
        main.back()
        main.openFrom(R.id.view_delivery_world, main.getString(R.string.delivery_world))
        main.back()
        main.back()

        // mapOf keeps insertion order, so the three pages are opened and closed in this order,
        // each from the info list.
        mapOf(
            R.id.container_term_of_use to R.string.terms_title,
            R.id.container_conditions to R.string.conditions_title,
            R.id.container_qa to R.string.label_qa
        ).forEach { (row, title) ->
            main.openFrom(row, main.getString(title))
            main.back()
        }
        val size = main.openFrom(R.id.container_how_get_size, main.getString(R.string.label_how_get_size))
        // The size guide is HTML handed to loadData rather than a URL, so it is read through the
        // shadow's lastLoadData.
        val guide = shadowOf(size.findViewById<WebView>(R.id.vw_get_size)).lastLoadData.data
        assertTrue(guide.contains("Как определить размер кольца?"))
        // five turns of the thread: its length is divided by 5 as well as by 3,14
        assertTrue(guide.contains("разделите на 5"))
        main.back()

        val rules = main.openFrom(R.id.container_rules, main.getString(R.string.label_rules))
        // The rules arrive from the server, so the test waits for both texts before checking what
        // is missing.
        waitUntil { texts(rules).containsAll(listOf("Скидка 10% по промокоду SPRING10", "Минус 500 рублей от 3000")) }
        // Checked only after the wait, so the list is known to have loaded when this rule's
        // absence is asserted.
        assertTrue("Бесплатная доставка в Беларусь" !in texts(rules))
        val list = rules.findViewById<RecyclerView>(R.id.rules_list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Минус 500 рублей от 3000") }.performClick()
        waitUntil { main.top().findViewById<WebView>(R.id.wv) != null }
        // The expected URL is the API base from the lornera.api.url property plus "rules/1", which
        // the chosen rule opens in its own WebView screen.
        assertEquals(System.getProperty("lornera.api.url") + "rules/1", shadowOf(main.top().findViewById<WebView>(R.id.wv)).lastLoadedUrl)
    }

    @Test
    fun fiveTapsOnTheVersionSendTheZippedLogs() {
        val main = openProfile()
        // The about screen is recognised by the version label filled in with "2.2.4524".
        val about = main.openFrom(R.id.container_about, main.getString(R.string.label_version, "2.2.4524"))
        // The five clicks come back to back with no wait between them.
        repeat(5) { about.findViewById<TextView>(R.id.txt_version).performClick() }

        val chooser = shadowOf(main).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // the message tells the device and the app's version with the archive
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Версия приложения: "))
        // single() also asserts that exactly one stream is attached.
        val uri = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The archive is shared through the app's FileProvider authority, not as a raw file path.
        assertEquals("ru.lornera.android.fileprovider", uri.authority)
        val zip = File(main.filesDir, "logs.zip")
        assertTrue(uri.path!!.endsWith(zip.name))
        // every file log of the app is packed
        val logs = main.filesDir.list()!!.filter { Regex("^app.+log$").matches(it) }
        ZipFile(zip).use { z -> assertTrue(z.entries().toList().map { it.name }.containsAll(logs)) }
    }
}
