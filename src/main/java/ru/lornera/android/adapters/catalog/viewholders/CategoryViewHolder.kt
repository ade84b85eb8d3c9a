/*
 * Fills one catalog row of up to three category slots (left, middle, right) from a list, hiding
 * slots the list does not reach. Each filled slot shows the category name and one of three image
 * views, chosen by the category's icon resource. The main image is tinted while pressed. Clicks on
 * the slot or its image report the category to `categoryClickListener`. Every value is reset on
 * each bind because holders are reused for different rows.
 */
package ru.lornera.android.adapters.catalog.viewholders

import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.domain.models.categories.CategoriesResult

class CategoryViewHolder(itemView: View, private val categoryClickListener: CategoryClickListener) :
    RecyclerView.ViewHolder(itemView) {
    fun bind(categories: List<CategoriesResult.Category>) {
        // An empty list leaves the left slot untouched. Entries past the third are ignored.
        if (categories.isNotEmpty()) {
            val leftView = itemView.findViewById<View>(R.id.item_left)
            setElement(leftView, categories[0])
        }
        if (categories.size >= 2) {
            val midView = itemView.findViewById<View>(R.id.item_middle)
            setElement(midView, categories[1])
        } else {
            // INVISIBLE keeps the slot's space, so a short row keeps the same column positions.
            itemView.findViewById<View>(R.id.item_middle).visibility = View.INVISIBLE
        }
        if (categories.size >= 3) {
            val rightView = itemView.findViewById<View>(R.id.item_right)
            setElement(rightView, categories[2])
        } else {
            itemView.findViewById<View>(R.id.item_right).visibility = View.INVISIBLE
        }
    }

    private fun setElement(view: View, category: CategoriesResult.Category) {
        // shown again where a shorter row bound before had hidden the slot
        view.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.title).text = category.name
        // All three image views are hidden first, so a reused slot never shows a previous
        // category's icon next to the new one.
        view.findViewById<ImageView>(R.id.img).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.img_v2).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.img_v3).visibility = View.INVISIBLE

        // Compares in upper case with `Locale.ROOT`, so this single name matches regardless of
        // letter case or device locale, and gets tighter spacing.
        if (category.name.uppercase(Locale.ROOT) == "ВСЕ УКРАШЕНИЯ") {
            view.findViewById<TextView>(R.id.title).letterSpacing = -0.03F
        } else {
            // Resets the spacing because a reused view may carry the tightened value.
            view.findViewById<TextView>(R.id.title).letterSpacing = 0F
        }

        category.iconId?.let {
            when (it) {
                // These three icons go into `img_v2` and pendants into `img_v3`. Every other icon
                // uses `img`.
                R.drawable.ic_chains, R.drawable.ic_necklace, R.drawable.ic_watch -> {
                    view.findViewById<ImageView>(R.id.img_v2).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img_v2).setImageDrawable(
                        AppCompatResources.getDrawable(view.context, it)
                    )
                }
                R.drawable.ic_pendants -> {
                    view.findViewById<ImageView>(R.id.img_v3).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img_v3).setImageDrawable(
                        AppCompatResources.getDrawable(view.context, it)
                    )
                }
                else -> {
                    view.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img).setImageDrawable(
                        AppCompatResources.getDrawable(view.context, it)
                    )
                }
            }

            // On press the main image is tinted with the clicked colour. On release the tint is
            // cleared and a click is performed. Returning true consumes every event, so clicks
            // happen only through `performClick`.
            val listener = View.OnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->  {
                        view.findViewById<ImageView>(R.id.img).setColorFilter(ContextCompat.getColor(view.context, R.color.product_button_color_clicked), PorterDuff.Mode.SRC_IN)
                    }
                    MotionEvent.ACTION_UP ->  {
                        view.findViewById<ImageView>(R.id.img).clearColorFilter()
                        v.performClick()
                    }
                }
                return@OnTouchListener true
            }

            // The same listener is set on the slot and its image, and only when the category has
            // an icon.
            view.setOnTouchListener(listener)
            view.findViewById<ImageView>(R.id.img).setOnTouchListener(listener)
        }

        // Click listeners are set on every bind, replacing those of the category that was bound
        // before.
        view.setOnClickListener { categoryClickListener.onCategoryClick(category) }
        view.findViewById<ImageView>(R.id.img).setOnClickListener { categoryClickListener.onCategoryClick(category) }
    }
}
