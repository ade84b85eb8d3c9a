package ru.lornera.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URI
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.lornera.android.activities.MainActivity
import stubserver.StubServer

/**
 * Runs the app as its user does: LorneraApp from the manifest, the real Koin modules, Retrofit
 * against the server's replacement in this process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        TestServer.start()
    }

    // LorneraApp starts Koin once per application; Robolectric makes a new one for every test
    @After
    fun stopApp() {
        stopKoin()
    }

    /** MainActivity as the splash screen starts it, once the showcase has shown. */
    fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(main.window.decorView).isNotEmpty() && main.findViewById<View>(R.id.showcase_List)?.isShown == true }
        return main
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The texts of every shown TextView under the view. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun MainActivity.texts(): List<String> = texts(window.decorView)

    /** The first shown view under v that matches. */
    fun find(v: View, match: (View) -> Boolean): View? = when {
        !v.isShown -> null
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), match) }
        else -> null
    }

    fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).selectedItemId = id
    }

    /** Runs the block with the server down, then brings it back with its state. */
    fun serverDown(block: () -> Unit) {
        val port = URI(TestServer.start()).port
        StubServer.stop()
        try {
            block()
        } finally {
            StubServer.start(port)
        }
    }

    /** The players not yet released: each keeps its playback thread until then. */
    fun playbackThreads() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive }
}
