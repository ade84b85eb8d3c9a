/*
 * Feeds a pager of product media in which each page shows either a still image loaded with Glide
 * or, when the image URL is also a video preview, a looping ExoPlayer video. The number of pages
 * comes from the images list. videoList and previewVideoList are parallel lists paired by index. A
 * holder builds a new player each time it is bound to a video page.
 */
package ru.lornera.android.adapters.product_image

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.norulab.exofullscreen.preparePlayer
import com.norulab.exofullscreen.setSource

import ru.lornera.android.R
import ru.lornera.android.utils.UrlUtils

class ProductImageViewPagerAdapter(
    private var images: List<String>,
    private var videoList: List<String>,
    private var previewVideoList: List<String>,
) :
    RecyclerView.Adapter<ProductImageViewPagerAdapter.PagerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        return PagerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.product_image_viewpager_item, parent, false)
        )

    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        // Each position maps to the image at the same index; the two video lists only decide how
        // that page is drawn.
        holder.bindImage(images[position])
    }

    override fun getItemCount(): Int {
        return images.size
    }

    // A page scrolled away, or every page when the screen is closed, lets its video go.
    override fun onViewRecycled(holder: PagerViewHolder) {
        holder.itemView.findViewById<PlayerView>(R.id.product_video_PlayerView).apply {
            player?.release()
            player = null
        }
    }

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage(imgUrl: String) {
            // A preview image that belongs to a video is replaced by the video at the same index
            when (previewVideoList.contains(imgUrl)){
                true ->{
                    // The preview's index picks the video. For example, with previews [a, b] and
                    // videos [v1, v2], image b gives index 1 and plays v2. indexOf returns the
                    // first match, so a repeated preview always maps to the earliest video.
                    // videoList must be at least as long as previewVideoList.
                    val videoUrl = UrlUtils.getUrl(videoList[previewVideoList.indexOf(imgUrl)])
                    itemView.findViewById<AppCompatImageView>(R.id.product_image_ViewPager_Item_PhotoView).visibility = View.GONE
                    itemView.findViewById<PlayerView>(R.id.product_video_PlayerView).visibility = View.VISIBLE
                    // A fresh player is built on every video bind; the PlayerView keeps it until
                    // onViewRecycled releases it.
                    val player = SimpleExoPlayer.Builder(itemView.context).build()
                    player.preparePlayer(itemView.findViewById<PlayerView>(R.id.product_video_PlayerView), false, true)
                    player.setSource(itemView.context, videoUrl)
                    // The video loops until the player is released, so the page never stops on its
                    // own.
                    player.repeatMode = Player.REPEAT_MODE_ALL
                    player.play()
                }
                false -> {
                    Glide.with(itemView.findViewById<AppCompatImageView>(R.id.product_image_ViewPager_Item_PhotoView).context)
                        .load(UrlUtils.getUrl(imgUrl))
                        .into(itemView.findViewById<AppCompatImageView>(R.id.product_image_ViewPager_Item_PhotoView))
                    // Both visibilities are set explicitly because holders are reused, so a holder
                    // that last showed a video must hide its PlayerView again.
                    itemView.findViewById<AppCompatImageView>(R.id.product_image_ViewPager_Item_PhotoView).visibility = View.VISIBLE
                    itemView.findViewById<PlayerView>(R.id.product_video_PlayerView).visibility = View.GONE
                }
            }

        }

    }
}
