/*
 * Shows a product's media as swipeable pages, one per entry in images, where an entry also found
 * in previewVideoList is the still for a looping video. Binding loads the still with Glide while a
 * progress bar shows. For a video still, a successful load builds a player for the matching entry
 * of videoList and starts a one-second polling loop through the holder's LiveData, which hides the
 * still once playback is ready. Plain images instead pass taps to the click listener along with
 * all three lists. Recycling a page releases the player its view holds, and the idle player that
 * results ends that page's polling.
 */
package ru.lornera.android.adapters.product_details

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.norulab.exofullscreen.preparePlayer
import com.norulab.exofullscreen.setSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ProductDetailsImageClickListener
import ru.lornera.android.adapters.common.interfaces.ShowProgressBarListener
import ru.lornera.android.utils.UrlUtils

/**
 * videoList and previewVideoList are matched by index, so each preview's video must sit at the
 * same index in videoList, and videoList must be at least as long.
 */
class ProductDetailsViewPagerAdapter(
    private var images: List<String>,
    private var videoList: List<String>,
    private var previewVideoList: List<String>,
    private val listener: ProductDetailsImageClickListener,
    private val showProgressBarListener: ShowProgressBarListener
) : RecyclerView.Adapter<ProductDetailsViewPagerAdapter.Pager2ViewHolder>() {

    inner class Pager2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * True is posted only by waitLoading. LiveData delivers every post even when the value is
         * already true, so each post triggers one more check.
         */
        val startPlayingVideo = MutableLiveData(false)

        /**
         * Assigned only when a preview's still has loaded. The observer reads it only after a post
         * from waitLoading, which runs after that assignment, so it is never read before it is
         * set.
         */
        lateinit var player: SimpleExoPlayer

        fun bindImage(
            position: Int,
            imgUrl: String,
            productImages: List<String>
        ) {

            val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)
            // Shown on every bind and hidden by either Glide callback, whether the load succeeds
            // or fails.
            progressBar.visibility = View.VISIBLE

            // The images list holds both photos and video stills, and membership in
            // previewVideoList is what marks a still.
            val isVideoPreview = previewVideoList.contains(imgUrl)

            val productImageView =
                itemView.findViewById<ImageView>(R.id.product_details_ViewPager_Item_ImageView)
            // A recycled holder may carry this view hidden by an earlier video page, so it is made
            // visible again here.
            productImageView.visibility = View.VISIBLE

            // Hide the preview once the player is ready, otherwise poll again. One observer for the
            // holder: it reads the player of the latest bind, and one more on each bind would
            // multiply the polls.
            if (!startPlayingVideo.hasObservers()) startPlayingVideo.observeForever {
                if (it) {
                    if (player.playbackState == Player.STATE_READY) {
                        itemView.findViewById<ImageView>(R.id.img_play).visibility = View.INVISIBLE
                        itemView.findViewById<ImageView>(R.id.product_details_ViewPager_Item_ImageView).visibility = View.INVISIBLE
                    } else if (player.playbackState != Player.STATE_IDLE) {
                        // Until the player reports STATE_READY, this checks again one second
                        // later; a player let go (idle) is not waited for.
                        waitLoading()
                    }
                }
            }

            if (isVideoPreview) {
                itemView.findViewById<ImageView>(R.id.product_details_ViewPager_Item_ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(itemView.context)
                    .load(UrlUtils.getUrl(imgUrl))
                    .listener(object : RequestListener<Drawable>  {
                        override fun onLoadFailed(
                            p0: GlideException?,
                            p1: Any?,
                            p2: Target<Drawable>?,
                            p3: Boolean
                        ): Boolean {
                            val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)
                            progressBar.visibility = View.GONE
                            // Returning false lets Glide go on with its own failure handling for
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            p0: Drawable?,
                            p1: Any?,
                            p2: Target<Drawable>?,
                            p3: DataSource?,
                            p4: Boolean
                        ): Boolean {
                            val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)
                            progressBar.visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.img_play).visibility = View.VISIBLE
                            // The video is the one at the preview's own index in previewVideoList,
                            // whatever the page's position among the images.
                            player = loadVideo(videoList[previewVideoList.indexOf(imgUrl)])
                            // The first check runs one second after play() is called, and later
                            // checks follow each second until the player is ready or idle.
                            waitLoading()
                            return false
                        }
                    }).into(itemView.findViewById(R.id.product_details_ViewPager_Item_ImageView))
            } else {
                // A recycled holder may still show the play icon from an earlier video page.
                itemView.findViewById<ImageView>(R.id.img_play).visibility = View.INVISIBLE
                Glide.with(itemView.context)
                    .load(UrlUtils.getUrl(imgUrl))
                    .listener(object : RequestListener<Drawable>  {
                        override fun onLoadFailed(
                            p0: GlideException?,
                            p1: Any?,
                            p2: Target<Drawable>?,
                            p3: Boolean
                        ): Boolean {
                            val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)
                            progressBar.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            p0: Drawable?,
                            p1: Any?,
                            p2: Target<Drawable>?,
                            p3: DataSource?,
                            p4: Boolean
                        ): Boolean {
                            val progressBar = itemView.findViewById<ProgressBar>(R.id.pb)
                            progressBar.visibility = View.GONE
                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false
                        }
                    }).into(itemView.findViewById(R.id.product_details_ViewPager_Item_ImageView))

                itemView.setOnClickListener {
                    // The page position and the full lists are passed on, so the receiver can open
                    // the whole gallery at this page.
                    listener.onProductDetailsImageClick(position, productImages, videoList, previewVideoList)
                }
            }

        }

        private fun loadVideo(url: String): SimpleExoPlayer {

            // Each call builds a new player bound to this page's PlayerView. The player repeats
            // its single item and starts at once, and the caller keeps it in the holder's player
            // field.
            return SimpleExoPlayer.Builder(itemView.context).build().also { player ->

                player.preparePlayer(
                    itemView.findViewById<PlayerView>(R.id.product_video_player_view),
                    false,
                    false,
                    -1
                )

                player.setSource(itemView.context, UrlUtils.getUrl(url))
                player.apply {
                    repeatMode = Player.REPEAT_MODE_ONE
                    play()
                }
            }
        }

        private fun waitLoading() {
            // Each call starts its own coroutine. The blocking sleep runs off the main thread, and
            // postValue hands the result back to the main thread, where the observer changes the
            // views.
            CoroutineScope(Dispatchers.IO).launch {
                Thread.sleep(1000)
                startPlayingVideo.postValue(true)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the page itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Pager2ViewHolder {
        return Pager2ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.product_details_viewpager_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: Pager2ViewHolder, position: Int) {
        // The position indexes images directly. The full list goes along for the click callback.
        val img = images[position]
        holder.bindImage(position, img, images)
    }

    // A page scrolled away, or every page when the gallery is left, lets its video go.
    override fun onViewRecycled(holder: Pager2ViewHolder) {
        // player may already be null here for an image page. The holder's own player field keeps
        // the released instance, which then reports idle.
        holder.itemView.findViewById<PlayerView>(R.id.product_video_player_view).apply {
            player?.release()
            player = null
        }
    }

    override fun getItemCount(): Int {
        // Videos add no pages, since each one plays inside its preview's page. For example, with
        // three images of which one is a preview, there are three pages.
        return images.size
    }
}
