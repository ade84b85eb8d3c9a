/*
 * Holder for rows that show nothing; its bind method does no work.
 */
package ru.lornera.android.adapters.common.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind() {

    }
}
