/*
 * Wraps the rules title row; bind sets nothing on it.
 */
package ru.lornera.android.adapters.rules.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RuleTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind() {

    }
}
