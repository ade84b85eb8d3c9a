/*
 * Fills one column of the showcase category list with up to two categories, in a top slot and a
 * bottom slot. A tap on a slot goes to the category listener with that slot's category. setElement
 * fills each slot: it sets the title, hides all three icon views, then shows the one picked by the
 * category's icon id. The column flagged as last also gets a 16dp end margin.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.helpers.ui.convertDpToPx

class ShowCaseCategoryItemViewHolder(
    itemView: View,
    private val categoryClickListener: CategoryClickListener,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Only the first two entries are used. An empty list leaves the top slot as it was last bound
     * and hides the bottom slot.
     */
    fun bind(
        categories: List<CategoriesResult.Category>,
        isLast: Boolean
    ) {
        if (categories.isNotEmpty()) {
            setElement(
                itemView.findViewById(R.id.item_top),
                categories[0]
            )
        }
        if (categories.size >= 2) {
            setElement(
                itemView.findViewById(R.id.item_bottom),
                categories[1]
            )
        }
        // A column of one category hides the bottom slot a recycled column may still hold.
        itemView.findViewById<View>(R.id.item_bottom).visibility = if (categories.size >= 2) View.VISIBLE else View.INVISIBLE
        // The 16dp end margin is applied only when isLast is true. Reassigning layoutParams makes
        // the view lay itself out again with the new margin.
        if (isLast) {
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginEnd = convertDpToPx(itemView.context, 16F).toInt()
                itemView.layoutParams = this
            }
        }
    }

    /**
     * Fills one slot, top or bottom, with a category's title, icon and click listener.
     */
    private fun setElement(
        view: View,
        category: CategoriesResult.Category,
    ) {
        view.findViewById<TextView>(R.id.title).text = category.name

        // All three icon views are hidden first, so afterwards at most one is visible, whatever
        // this slot showed before.
        view.findViewById<ImageView>(R.id.img).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.img_v2).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.img_v3).visibility = View.INVISIBLE

        val categoryName: String = category.name.uppercase()

        // The name is uppercased before the comparison, so any casing of this one title gets
        // slightly tighter letter spacing. Every other title is reset to 0.
        if (categoryName == "ВСЕ УКРАШЕНИЯ")
            view.findViewById<TextView>(R.id.title).letterSpacing = -0.03f
        else
            view.findViewById<TextView>(R.id.title).letterSpacing = 0f

        // A category with no icon id shows no icon, since all three views were hidden above.
        category.iconId?.let { iconId ->
            when (iconId) {
                // Chains, necklace and watch icons go in the second image view, pendants in the
                // third, and any other icon in the first.
                R.drawable.ic_chains, R.drawable.ic_necklace, R.drawable.ic_watch -> {
                    view.findViewById<ImageView>(R.id.img_v2).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img_v2).setImageDrawable(
                        AppCompatResources.getDrawable(view.context , iconId)
                    )
                }
                R.drawable.ic_pendants -> {
                    view.findViewById<ImageView>(R.id.img_v3).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img_v3).setImageDrawable(
                        AppCompatResources.getDrawable(view.context, iconId)
                    )
                }
                else -> {
                    view.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.img).setImageDrawable(
                        AppCompatResources.getDrawable(view.context, iconId)
                    )
                }
            }
        }
        // Each bind replaces the slot's listener with one carrying the category now in that slot.
        view.setOnClickListener {
            categoryClickListener.onCategoryClick(category)
        }
    }
}
