/*
 * Drives the broadcast tab through MainActivity. The player gets the stream, and the products on
 * air go to the cart and to favourites and open details and search. The player is paused, rebuilt
 * and released as the user moves between screens. The second test repeats the opening with the
 * server's alternative product format.
 */
package ru.lornera.android.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import ru.lornera.android.AppTest
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.managers.order.OrdersManager
import stubserver.StubServer

/** J23: the live broadcast tab, its player and the products on air. */
class BroadcastTest : AppTest() {

    /** The broadcast screen, once its first products show. */
    private fun openBroadcast(main: MainActivity): View {
        // Returns the current fragment's view once both products on air have rendered.
        main.tab(R.id.broadcast_navigation)
        waitUntil { main.texts().containsAll(listOf("Кольцо помолвочное с бриллиантом", "Серьги с бриллиантами")) }
        return main.screenManager.getCurrentFragment()!!.requireView()
    }

    @Test
    fun playerAndProductsOnAirCartHeartCardSearchPauseAndResume() {
        val main = startMain()
        val screen = openBroadcast(main)
        val playerView = screen.findViewById<PlayerView>(R.id.broadcast_fragment_PlayerView)
        waitUntil { playerView.player?.currentMediaItem != null }
        val player = playerView.player!!
        // Checks the exact stream address the player was given.
        assertEquals("https://live.broadcast.example/stream/stream_720p4/playlist.m3u8", player.currentMediaItem!!.playbackProperties!!.uri.toString())

        // first row: the engagement ring (sizes) on the left, the earrings (no size) on the right;
        // the ring's size goes with the ring alone
        val list = screen.findViewById<RecyclerView>(R.id.broadcast_product_List)
        // Looked up again on each call, because the row's views may be rebound between steps.
        val add = { list.getChildAt(0).findViewById<TextView>(R.id.products_on_broadcast_rightBlock_addToCart_Btn) }
        waitUntil { add().text.toString() == main.getString(R.string.label_add_to_cart) }
        list.getChildAt(0).findViewById<View>(R.id.products_on_broadcast_leftBlock_addToCart_Btn).performClick()
        // The left product has sizes, so adding it opens the size dialog first.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_size_dialog_chooseButton).performClick()
        val orders = GlobalContext.get().get<OrdersManager>()
        // Finds the cart line for a product id in OrdersManager's current cart.
        val line = { id: String -> orders.cartInfo.value?.inner?.values?.firstOrNull { it?.productId == id } }
        waitUntil { line("10104") != null }
        add().performClick()
        waitUntil { line("10125") != null }
        // The earrings carry no size, so the size chosen for the ring is not copied to them.
        assertEquals("", line("10125")!!.featureValue)
        waitUntil { add().text.toString() == main.getString(R.string.label_in_cart2) }
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.products_on_broadcast_list_item_leftBlock_Favorite_CheckBox_wrapper).performClick()
        // Tapping the heart stores the favourite in preference storage.
        waitUntil { orders.preferenceStorage.getFavouriteProducts().contains("10104") }

        row.findViewById<View>(R.id.products_on_broadcast_list_item_leftBlock).performClick()
        // Tapping the left block opens that product's details, and back returns to the broadcast.
        waitUntil { (main.screenManager.getCurrentFragment() as? ProductDetailsFragment)?.view?.isShown == true }
        main.onBackPressed()
        waitUntil { main.screenManager.getCurrentFragment() !is ProductDetailsFragment }

        screen.findViewById<EditText>(R.id.txt_search).setText("серьги")
        screen.findViewById<View>(R.id.img_search).performClick()
        waitUntil { (main.screenManager.getCurrentFragment() as? SearchResultFragment)?.view?.isShown == true }
        // Opening the search pauses the player.
        assertFalse(player.playWhenReady)
        // closing the search builds a player anew and lets the one before go
        val before = playbackThreads()
        main.screenManager.getCurrentFragment()!!.requireView().findViewById<View>(R.id.btn_back).performClick()
        waitUntil { playerView.player.let { it != null && it !== player } }
        // The replaced player has been released once its playback thread is gone.
        waitUntil { playbackThreads() <= before }

        // leaving the tab releases the player, coming back builds a new one on the stream
        val current = playerView.player!!
        main.tab(R.id.showcase_navigation)
        // Leaving the tab stops the player and hides its view.
        waitUntil { current.playbackState == Player.STATE_IDLE && !playerView.isShown }
        main.tab(R.id.broadcast_navigation)
        waitUntil { playerView.player.let { it != null && it !== current && it.currentMediaItem != null } }
        assertNotSame(current, playerView.player)
    }

    @Test
    fun productsOnAirFromTheKeyedFormat() {
        // The flag is reset in finally, so later tests get the default format even if this one
        // fails.
        StubServer.efirKeyed = true
        try {
            openBroadcast(startMain())
        } finally {
            StubServer.efirKeyed = false
        }
    }
}
