/*
 * Shows a product's reviews as one list that mixes review entries with count headers.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all use the same ReviewBody test, so
 * each position's holder and entry are of matching kinds. A review row fills in the name, the
 * reformatted date, the rating and the text. The text collapses to four lines, with a show/hide
 * toggle that appears only when the text is cut off. Each row also gets its own nested photo list,
 * whose clicks go to the listener shared by the whole adapter.
 */
package ru.lornera.android.adapters.review

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ReviewImageClickListener
import ru.lornera.android.domain.models.review.GetProductReviewResult
import ru.lornera.android.extensions.inflate

class ReviewListAdapter(
    private val itemList: List<GetProductReviewResult.ReviewObj>,
    private val reviewImageClickListener: ReviewImageClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a ReviewBody counts as a header, so the list may hold only
        // ReviewBody and ReviewCount entries; onBindViewHolder casts everything else to
        // ReviewCount.
        return if (itemList[position] is GetProductReviewResult.ReviewBody) {
            TYPE_ITEM
        } else {
            TYPE_HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Every view type other than TYPE_ITEM gets the count layout, which matches the
            // fallback in getItemViewType.
            TYPE_ITEM -> ReviewItemViewHolder(getItemView(parent, R.layout.review_list_item))
            else -> ReviewCountViewHolder(getItemView(parent, R.layout.review_list_count))
        }
    }

    private fun getItemView(parent: ViewGroup, layout: Int): View {
        return parent.inflate(layout, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder was created for the type that getItemViewType returned for this same
        // position, so both casts follow from the shared ReviewBody test.
        if (itemList[position] is GetProductReviewResult.ReviewBody) {
            (holder as ReviewItemViewHolder).bind(itemList[position] as GetProductReviewResult.ReviewBody)
        } else {
            (holder as ReviewCountViewHolder).bind(itemList[position] as GetProductReviewResult.ReviewCount)
        }
    }

    override fun getItemCount(): Int = itemList.size

    class ReviewCountViewHolder(private val itemViewRV: View) : RecyclerView.ViewHolder(itemViewRV) {
        fun bind(listItem: GetProductReviewResult.ReviewCount) {
            // The count is passed as the format argument of label_reviews.
            itemViewRV.findViewById<TextView>(R.id.txt_count).text =
                itemViewRV.context.getString(R.string.label_reviews, listItem.count)
        }
    }

    inner class ReviewItemViewHolder(private val itemViewRV: View) :
        RecyclerView.ViewHolder(itemViewRV) {

        /**
         * True while the description is collapsed. The toggle's click listener flips it, and bind
         * reads it to reset a holder that is being reused.
         */
        var closed = true

        /**
         * Only the last laid-out line is checked, because truncation at the end shows up there.
         * Before the text view has a layout, this returns false.
         */
        private fun isTextEllipsized(textView: TextView): Boolean {
            val layout = textView.layout
            if (layout != null) {
                val lines = layout.lineCount
                if (lines > 0)
                    return layout.getEllipsisCount(lines - 1) > 0
            }
            return false
        }

        fun bind(listItem: GetProductReviewResult.ReviewBody) {
            // A holder that showed another review expanded starts collapsed, as a new one does.
            if (!closed) itemViewRV.findViewById<ConstraintLayout>(R.id.view_show_hide).callOnClick()

            itemViewRV.findViewById<AppCompatTextView>(R.id.txt_name).text =
                "${listItem.firstName} ${listItem.lastName}"

            itemViewRV.findViewById<AppCompatTextView>(R.id.txt_date).text =
                formatDate(listItem.createdAt)

            itemViewRV.findViewById<RatingBar>(R.id.rating).rating = listItem.rating.toFloat()

            itemViewRV.findViewById<AppCompatTextView>(R.id.txt_description).text =
                listItem.reviewTextOnly

            // The check runs 100 ms later so that the new text has time to be laid out. If the
            // layout is still missing by then, the toggle stays hidden.
            itemViewRV.postDelayed({
                itemViewRV.findViewById<ConstraintLayout>(R.id.view_show_hide).visibility =
                    if (isTextEllipsized(itemViewRV.findViewById<TextView>(R.id.txt_description)))
                        View.VISIBLE
                    else
                        View.GONE
            }, 100)

            // The flag is flipped before the branch, so closed here is the new state. Collapsed
            // means four lines, an end ellipsis, the arrow at 180° and label_show; expanded lifts
            // the line cap, drops the ellipsis, sets the arrow to 0° and uses label_hide.
            itemViewRV.findViewById<ConstraintLayout>(R.id.view_show_hide).setOnClickListener {
                closed = !closed

                if (closed) {
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_description).ellipsize =
                        TextUtils.TruncateAt.END
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_description).maxLines = 4
                    itemViewRV.findViewById<ImageView>(R.id.img_show_hide).rotation = 180f
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_show_hide)
                        .setText(R.string.label_show)
                } else {
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_description).ellipsize = null
                    // Int.MAX_VALUE removes the line limit, so the full text shows.
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_description).maxLines =
                        Int.MAX_VALUE
                    itemViewRV.findViewById<ImageView>(R.id.img_show_hide).rotation = 0f
                    itemViewRV.findViewById<AppCompatTextView>(R.id.txt_show_hide)
                        .setText(R.string.label_hide)
                }
            }

            // review photo list
            val reviewPhotoListAdapter =
                ReviewPhotoListAdapter(
                    listItem.previewImg,
                    listItem.reviewImg,
                    reviewImageClickListener
                )

            // Each bind creates a fresh adapter. It shows the preview paths and hands the full
            // list to the click listener.
            itemViewRV.findViewById<RecyclerView>(R.id.img_list).adapter = reviewPhotoListAdapter
            itemViewRV.findViewById<RecyclerView>(R.id.img_list).setHasFixedSize(true)
        }

        /**
         * Reads the year from characters 0–3, the month from 5–6 and the day from 8–9, without
         * checking the separators. For example, "1234-56-78T…" becomes "78.56.1234". A string
         * shorter than 10 characters is returned unchanged.
         */
        private fun formatDate(src: String): String {
            var dst = src

            if (src.length >= 10) {
                val dd = src.substring(8, 10)
                val mm = src.substring(5, 7)
                val yyyy = src.substring(0, 4)

                dst = "$dd.$mm.$yyyy"
            }

            return dst
        }
    }

    companion object {
        /**
         * These view-type values are returned by getItemViewType and matched in
         * onCreateViewHolder.
         */
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }
}
