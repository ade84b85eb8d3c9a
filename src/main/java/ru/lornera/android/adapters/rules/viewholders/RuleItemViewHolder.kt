/*
 * Fills a rule row with its title, a start–stop date range and its geo text, and hands taps on the
 * row to the listener together with the bound rule.
 */
package ru.lornera.android.adapters.rules.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.RuleClickListener
import ru.lornera.android.domain.models.rules.GetRulesResult

class RuleItemViewHolder(
    itemView: View,
    private val ruleClickListener: RuleClickListener
) :
    RecyclerView.ViewHolder(itemView) {
    fun bind(rule: GetRulesResult.Rule) {
        itemView.findViewById<TextView>(R.id.txt_name).text = rule.title
        itemView.findViewById<TextView>(R.id.txt_date).text = itemView.resources.getString(
            R.string.label_action_dates,
            formatDate(rule.startAt),
            formatDate(rule.stopAt)
        )
        itemView.findViewById<TextView>(R.id.txt_country).text = rule.geo
        // Reset on every bind so that a recycled row reports the rule it currently shows.
        itemView.setOnClickListener { ruleClickListener.onCategoryClick(rule) }
    }

    private fun formatDate(src: String): String {
        // Only strings of exactly 10 characters are rearranged, by position alone: YYYY-MM-DD
        // becomes DD.MM.YYYY, and the separators are not checked. Any other length is returned
        // unchanged.
        if (src.length == 10) {
            val day = src.substring(8, 10)
            val month = src.substring(5, 7)
            val year = src.substring(0, 4)
            return "$day.$month.$year"
        } else return src
    }
}
