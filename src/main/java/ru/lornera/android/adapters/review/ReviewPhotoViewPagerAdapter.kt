/*
 * Supplies pager pages for review photos, one page per entry in images. Each page inflates
 * review_photo_viewpager_item, and its bindImage loads the path, resolved by UrlUtils.getUrl, into
 * the page's image view with Glide.
 */
package ru.lornera.android.adapters.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.lornera.android.R
import ru.lornera.android.utils.UrlUtils

class ReviewPhotoViewPagerAdapter(private var images: List<String>) :
    RecyclerView.Adapter<ReviewPhotoViewPagerAdapter.PagerViewHolder>() {

    inner class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage(imgUrl: String) {
            Glide.with(itemView.context).load(
                UrlUtils.getUrl(imgUrl)
            ).into(itemView.findViewById<AppCompatImageView>(R.id.img_review_photo))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PagerViewHolder {
        // The parent is passed so the layout gets matching layout params. attachToRoot is false
        // because RecyclerView adds the view itself.
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.review_photo_viewpager_item,
                parent,
                false
            )
        return PagerViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.bindImage(images[position])
    }

    /**
     * The page count equals the number of image paths, so an empty list gives no pages.
     */
    override fun getItemCount(): Int = images.size
}
