/*
 * Shows one review's thumbnails from a list of image paths. Each path is turned into an address by
 * UrlUtils.getUrl and loaded with Glide. Tapping a thumbnail passes its position in itemList,
 * together with itemFullList, to the shared ReviewImageClickListener, so the receiver picks the
 * image to open from the second list at that index.
 */
package ru.lornera.android.adapters.review

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ReviewImageClickListener
import ru.lornera.android.extensions.inflate
import ru.lornera.android.utils.UrlUtils

class ReviewPhotoListAdapter(
    private val itemList: List<String>,
    val itemFullList: List<String>,
    val reviewImageClickListener: ReviewImageClickListener
) :
    RecyclerView.Adapter<ReviewPhotoListAdapter.ReviewPhotoItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewPhotoItemViewHolder {
        return ReviewPhotoItemViewHolder(getItemView(parent, R.layout.review_photo_item))
    }

    private fun getItemView(parent: ViewGroup, layout: Int): View =
        parent.inflate(layout, false)

    override fun onBindViewHolder(holder: ReviewPhotoItemViewHolder, position: Int) {
        // The item count comes from itemList alone, so itemFullList is never indexed here.
        holder.bind(itemList[position])
    }

    override fun getItemCount(): Int = itemList.size

    inner class ReviewPhotoItemViewHolder(private val itemViewRV: View) :
        RecyclerView.ViewHolder(itemViewRV) {
        fun bind(listItem: String) {
            Glide.with(itemViewRV.context).load(
                UrlUtils.getUrl(listItem)
            ).into(itemViewRV.findViewById<ImageView>(R.id.img_review_preview))

            itemViewRV.findViewById<ImageView>(R.id.img_review_preview).setOnClickListener {
                // The position is read when the click happens, not captured during bind, so it
                // matches the holder's current place in the adapter.
                reviewImageClickListener.onReviewImageClick(absoluteAdapterPosition, itemFullList)
            }
        }
    }
}
