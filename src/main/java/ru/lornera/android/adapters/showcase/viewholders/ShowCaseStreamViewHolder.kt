/*
 * Plays a looping video banner in a RecyclerView row, keeping a still image and a progress bar
 * over it until the player is ready. bind sizes the player view, releases any earlier player,
 * builds a new one through loadVideo and calls waitLoading, which posts true to startPlayingVideo
 * after one second. The holder's single observer then either reveals the video or calls
 * waitLoading again. Taps on the image, or a finished touch on the player view, go to
 * streamClickListener.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.norulab.exofullscreen.preparePlayer
import com.norulab.exofullscreen.setSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.StreamClickListener
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.helpers.ui.convert_Px_To_Dp
import ru.lornera.android.utils.UrlUtils

class ShowCaseStreamViewHolder(
    itemView: View,
    private val videoBanners: GetVideoBannerResult,
    private val streamClickListener : StreamClickListener
) : RecyclerView.ViewHolder(itemView){

    lateinit var player : SimpleExoPlayer
    /**
     * Starts false, which the observer ignores, so only a posted true triggers a readiness check.
     */
    private val startPlayingVideo = MutableLiveData<Boolean>(false)

    fun bind(){
        val params = itemView.findViewById<PlayerView>(R.id.vv_stream).layoutParams as FrameLayout.LayoutParams
        // The height is widthPixels passed through convert_Px_To_Dp, less 24f twice, then passed
        // through convertDpToPx; for example, a width that converts to 360 gives 360 - 48 = 312
        // before the conversion back.
        params.height=convertDpToPx(itemView.context,convert_Px_To_Dp(itemView.context,itemView.context.resources.displayMetrics.widthPixels.toFloat())-24f-24f).toInt()
        itemView.findViewById<PlayerView>(R.id.vv_stream).layoutParams = params
        itemView.findViewById<PlayerView>(R.id.vv_stream).clipToOutline = true
        itemView.findViewById<ImageView>(R.id.img_stream).visibility=View.VISIBLE
        // The video starts fully transparent behind the image and spinner, and the observer
        // reverses the alpha and both visibilities once the player is ready.
        itemView.findViewById<PlayerView>(R.id.vv_stream).alpha=0f
        itemView.findViewById<ProgressBar>(R.id.pb).visibility=View.VISIBLE

        // One observer for the holder: it reads the player of the latest bind, and one more on each
        // bind would multiply the polls.
        if (!startPlayingVideo.hasObservers()) startPlayingVideo.observeForever(object : Observer<Boolean>{
            override fun onChanged(checkDue: Boolean) {
                if(checkDue){
                    // Until Player.STATE_READY each true schedules another one-second check, so
                    // this polls until the video is ready.
                    if(player.playbackState==Player.STATE_READY){
                        itemView.findViewById<PlayerView>(R.id.vv_stream).alpha=1f
                        itemView.findViewById<ImageView>(R.id.img_stream).visibility=View.INVISIBLE
                        itemView.findViewById<ProgressBar>(R.id.pb).visibility=View.INVISIBLE
                    }else{
                        waitLoading()
                    }
                }
            }
        })
        // The player of an earlier bind is let go before this bind's one plays.
        if (::player.isInitialized) player.release()
        player = loadVideo()
        waitLoading()
        itemView.findViewById<ImageView>(R.id.img_stream).setOnClickListener { streamClickListener.onStreamClick() }
        // Returning true consumes every touch on the player view, and only ACTION_UP reports a
        // click, so one press and release fires the listener once.
        itemView.findViewById<PlayerView>(R.id.vv_stream).setOnTouchListener(View.OnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_UP)
                streamClickListener.onStreamClick()
            true
        })
    }

    private fun loadVideo(): SimpleExoPlayer {
        // An empty banner list falls back to a bundled raw resource URI; otherwise only the first
        // entry is played.
        val bannerUrl = if(videoBanners.isEmpty()){
            "android.resource://ru.lornera.android/raw/${R.raw.stream_placeholder}"
        }else{
            videoBanners[0]
        }

        val url = UrlUtils.getUrl(bannerUrl )

        val player = SimpleExoPlayer.Builder(itemView.context).build()
        player.preparePlayer(itemView.findViewById<PlayerView>(R.id.vv_stream),false,false,-1)
        player.setSource(itemView.context,url)
        // REPEAT_MODE_ALL restarts the source at its end, so the banner loops.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.play()
        return player
    }

    private fun waitLoading() {
        // Each call opens a new scope not tied to the holder and blocks an IO thread for one
        // second; postValue then hands true to the main thread, where the observer runs.
        CoroutineScope(Dispatchers.IO).launch {
            Thread.sleep(1000)
            startPlayingVideo.postValue(true)
        }
    }
}
