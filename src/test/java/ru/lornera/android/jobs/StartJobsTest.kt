/*
 * Starts the app under Robolectric and checks what happens at launch: the update prompt, the
 * server-error screen and its retry, the splash's single start of MainActivity, that a doubled
 * request opens one screen, that a crash reaches the earlier handler, that push and analytics get
 * every call, and that scrolling the showcase video leaves server calls working. Several tests
 * change state shared by the whole process (a system property, the stub server, the default
 * uncaught handler) and put it back in finally. Service calls are checked through the log lines
 * the stubs write, read with ShadowLog.
 */
package ru.lornera.android.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.TestServer
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.activities.SplashActivity
import ru.lornera.android.dialogs.UpdateAppDialog
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.error.ServerErrorFragment
import ru.lornera.android.fragments.type.cart.CartFragment
import ru.lornera.android.fragments.type.profile.UserInfoFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.fragments.type.showcase.ShowCaseFragment
import stubserver.StubServer
import java.net.URI
import java.time.Duration

/** The splash, J01 the showcase's banner video, J24 update prompt, J26 server error and retry, J27 push and analytics at start. */
class StartJobsTest : AppTest() {

    /**
     * Null once the dialog has been dismissed and removed from the fragment manager.
     */
    private fun MainActivity.updateDialog() = supportFragmentManager.fragments.filterIsInstance<UpdateAppDialog>().firstOrNull()

    @Test
    fun anotherStoreVersionPromptsAnUpdate() {
        // The app update stub reports this property as the store's version, so it differs from the
        // app's own and the prompt appears.
        System.setProperty("lornera.store.version", "4600")
        try {
            val main = startMain()
            waitUntil { main.updateDialog()?.view?.isShown == true }
            main.updateDialog()!!.requireView().findViewById<View>(R.id.btn_ok).performClick()
            val store = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals(Uri.parse("market://details?id=ru.lornera.android"), store.data)
            waitUntil { main.updateDialog() == null }

            // A second start prompts again, even though the first prompt was answered with OK.
            val again = startMain()
            waitUntil { again.updateDialog()?.view?.isShown == true }
            again.updateDialog()!!.requireView().findViewById<View>(R.id.btn_cancel).performClick()
            waitUntil { again.updateDialog() == null }
            // Cancel only closes the dialog and starts no activity.
            assertNull(shadowOf(again).nextStartedActivity)
        } finally {
            // Cleared so that later starts see the app's own version and get no prompt.
            System.clearProperty("lornera.store.version")
        }
    }

    @Test
    fun serverDownShowsTheErrorScreenAndTryAgainTheShowcase() {
        // The port is kept so the stub server can come back on the same address the app calls.
        // Stopping it makes the showcase calls fail.
        val port = URI(TestServer.start()).port
        StubServer.stop()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val error = { main.supportFragmentManager.fragments.filterIsInstance<ServerErrorFragment>().firstOrNull()?.view }
            waitUntil { error()?.isShown == true }
            // a search sent before any country has loaded is let go
            main.supportFragmentManager.fragments.filterIsInstance<ShowCaseFragment>().single().requireView()
                .findViewById<EditText>(R.id.txt_search).apply { setText("кольцо"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            waitUntil { true }
            assertTrue(main.supportFragmentManager.fragments.none { it is SearchResultFragment })
            // The server is back before the retry, so the retry reloads the showcase and the error
            // screen goes away.
            StubServer.start(port)
            error()!!.findViewById<View>(R.id.btn_try_again).performClick()
            waitUntil { error() == null && main.texts().contains("Коллекции") }
        } finally {
            // Started again in finally so that later tests find the server up even if an assertion
            // above failed.
            StubServer.start(port)
        }
    }

    // the splash starts the main screen once, from its newest instance, and not after back
    @Test
    fun theSplashStartsTheMainScreenOnceAndNotAfterBack() {
        // Each call takes the next started activity from the application's shadow, or null when
        // none is left.
        val started = { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // recreate gives a second splash instance. After the wait, exactly one MainActivity start
        // is expected, then nothing more.
        Robolectric.buildActivity(SplashActivity::class.java).setup().recreate()
        Thread.sleep(3000)
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
        assertNull(started())

        // Back is pressed before the wait, and no start may follow it.
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().onBackPressed()
        Thread.sleep(3000)
        assertNull(started())
    }

    // screens asked for twice before the first add has run (a double tap) open once
    @Test
    fun aScreenAskedForTwiceAtOnceOpensOnce() {
        val main = startMain()
        // Counts the fragments of the given class now held by the fragment manager.
        val count = { type: Class<*> -> main.supportFragmentManager.fragments.count { type.isInstance(it) } }
        // Each pair of requests is made back to back, before the first add has been committed.
        repeat(2) { main.tab(R.id.cart_navigation) }
        repeat(2) { main.screenManager.showUserInfoScreen() }
        repeat(2) { main.screenManager.showServerErrorScreen() }
        waitUntil { count(UserInfoFragment::class.java) == 1 && count(ServerErrorFragment::class.java) == 1 }
        assertEquals(1, count(CartFragment::class.java))
    }

    // a crash is logged, then handed on to the handler the process had before
    @Test
    fun aCrashReachesThePreviousHandler() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handed = mutableListOf<Throwable>()
        // Installed before startMain, so it is the handler the app finds already in place at
        // start.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) }
        try {
            startMain()
            val crash = IllegalStateException("crash")
            // join makes sure the other thread's uncaught throw has been handled before the
            // assert.
            Thread { throw crash }.apply { start(); join() }
            // The exact same throwable must arrive, and only once.
            assertEquals(listOf(crash), handed)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test
    fun startUpAndEveryAnalyticsEventReachTheirServices() {
        val main = startMain()
        val logged = { tag: String -> ShadowLog.getLogsForTag(tag).map { it.msg } }
        assertTrue(logged("OneSignal").contains("setAppId YOUR_ONESIGNAL_APP_ID"))
        assertTrue(logged("YandexMetrica").contains("activate YOUR_APP_METRICA_KEY"))

        val events = main.analyticsEvents!!
        // The log sizes are taken just before the calls, so only lines from the calls below are
        // counted.
        val before = listOf("YandexMetrica", "FirebaseAnalytics").map { logged(it).size }
        events.apply {
            phoneCallEvent(); bannerClickEvent("7"); productInfoClickEvent("10101"); productInfoGalleryEvent("10101")
            categoryClickEvent("228"); basketAddEvent("10101"); basketRemoveEvent("10101"); appStartEvent()
            favoritesAddEvent("10101"); sortEvent("price"); searchStartedEvent("кольцо"); searchClickEvent()
            searchedProductClickEvent("10101"); recommendedProductClickEvent("10101"); selectPaymentMethodEvent("1")
            orderReadyToSendEvent("5"); orderFinishedEvent(bundleOf(FirebaseAnalytics.Param.CURRENCY to "RUB", "purchase_revenue" to 5990.0)); orderCreatedEvent("5990"); setCityEvent("Москва")
        }
        // There are 19 calls above, and each is expected to add one line to the AppMetrica log and
        // one to the Firebase log.
        assertEquals(before.map { it + 19 }, listOf("YandexMetrica", "FirebaseAnalytics").map { logged(it).size })
        // The AppEventsLogger stub writes "purchase <amount> <currency>", so this line shows that
        // the order's purchase reached it as 5990 RUB.
        assertTrue(logged("AppEventsLogger").contains("purchase 5990 RUB"))
    }

    // the showcase's banner video is polled until it plays, on the IO threads that the server calls use too
    @Test
    fun scrollingTheShowcaseLeavesTheServerCallsFree() {
        val main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.showcase_List)
        waitUntil { main.texts().contains("Коллекции") }
        // Robolectric's clock, which the players run on, moves with the wall clock
        fun pass(ms: Long) {
            val end = System.currentTimeMillis() + ms
            waitUntil { shadowOf(main.mainLooper).idleFor(Duration.ofMillis(20)); System.currentTimeMillis() > end }
        }
        // the stream row (position 4) is bound anew each time it comes back, its earlier player let go
        val before = playbackThreads()
        // Each round scrolls to the end and back to row 4, so the stream row is bound again ten
        // times.
        repeat(10) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            pass(100)
            list.scrollToPosition(4)
            pass(300)
        }
        pass(3000)
        // At most one playback thread more than before the scrolling: a new binding must not leave
        // earlier players' threads behind.
        assertTrue(playbackThreads() <= before + 1)

        // The favourites are set in storage through Koin. Both product names then appear only if
        // the server calls still get through after the scrolling.
        GlobalContext.get().get<PreferenceStorage>().setFavouriteProducts(setOf("10137", "10143"))
        main.tab(R.id.profile_navigation)
        waitUntil { main.findViewById<View>(R.id.container_favourites)?.isShown == true }
        main.findViewById<View>(R.id.container_favourites).performClick()
        waitUntil(5000) { main.texts().containsAll(listOf("Колье с жемчугом", "Подвеска «Знак зодиака Лев»")) }
    }
}
