/*
 * Drives the start sequence the way the launcher does and checks that server data reaches the
 * showcase and every tab. NATIVE graphics mode lets view.draw produce real pixels for the saved
 * PNG.
 */
package ru.lornera.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.activities.SplashActivity

/**
 * The app's start: the launcher (splash) hands on to MainActivity, which shows the showcase filled
 * from the server. Also the README's start command: it saves a PNG of the showcase.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun splashLeadsToTheShowcaseWithTheServersData() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // Captures the intent the splash starts, so that MainActivity below is built with the same
        // extras.
        waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        waitUntil { splash.isFinishing }

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Waits for the collections heading rendered from the server's reply.
        waitUntil { main.texts().contains("Коллекции") }

        // the popular products below the categories and collections
        val list = main.findViewById<RecyclerView>(R.id.showcase_List)
        // RecyclerView binds only the rows it shows, so the last product's name and price texts
        // exist only after this scroll.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { main.texts().containsAll(listOf("Серьги с бриллиантами", "49 990 ₽")) }
        // The path comes from the lornera.screenshot system property and defaults to a file under
        // target/.
        savePng(main.window.decorView, File(System.getProperty("lornera.screenshot", "target/showcase.png")))

        // each tab shows its own screen in its own container
        mapOf(
            R.id.broadcast_navigation to R.id.mainActivity_broadcast_Container,
            R.id.catalog_navigation to R.id.mainActivity_catalog_Container,
            R.id.cart_navigation to R.id.mainActivity_cart_Container,
            R.id.profile_navigation to R.id.mainActivity_profile_Container,
            R.id.showcase_navigation to R.id.mainActivity_showcase_Container
        ).forEach { (tab, container) ->
            main.tab(tab)
            // A tab passes when its container is shown and holds at least one child view.
            waitUntil { main.findViewById<ViewGroup>(container).let { it.isShown && it.childCount > 0 } }
        }
    }

    private fun savePng(view: View, file: File) {
        // The bitmap takes the decor view's laid-out size; quality 100 is ignored because PNG is
        // lossless.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates any missing directories, so a custom path works.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showcase screenshot: ${file.absolutePath}")
    }
}
