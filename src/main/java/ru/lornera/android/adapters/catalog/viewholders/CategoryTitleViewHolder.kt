/*
 * Holder for the catalog title row; binding changes nothing in the inflated layout.
 */
package ru.lornera.android.adapters.catalog.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind() {}
}
