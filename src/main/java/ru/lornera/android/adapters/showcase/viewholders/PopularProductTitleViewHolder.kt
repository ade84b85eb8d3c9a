/*
 * Title row for popular products. Bind sets nothing, leaving the inflated layout unchanged.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PopularProductTitleViewHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind() {
    }
}
