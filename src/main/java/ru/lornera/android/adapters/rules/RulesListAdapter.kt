/*
 * Feeds a RecyclerView with a rules list made of a title row followed by rule rows. itemList
 * decides which row kind sits at each position, and rulesList holds the rule data for the rule
 * rows, shifted by the single header row. update replaces both lists together and redraws
 * everything.
 */
package ru.lornera.android.adapters.rules

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.RuleClickListener
import ru.lornera.android.adapters.rules.viewholders.RuleItemViewHolder
import ru.lornera.android.adapters.rules.viewholders.RuleTitleViewHolder
import ru.lornera.android.adapters.rules.viewholders.RulesViewHolderType
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.extensions.inflate

class RulesListAdapter(
    private val itemList: MutableList<RulesViewHolderType>,
    private val rulesList: MutableList<GetRulesResult.Rule>,
    private val ruleClickListener: RuleClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    companion object {
        /**
         * Number of rows before the first rule, so a rule row at position p shows rulesList[p -
         * 1]; for example, position 1 shows rulesList[0].
         */
        const val HEADER_ITEMS_AMOUNT = 1
    }

    override fun getItemViewType(position: Int): Int {
        return itemList[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the title id gets a title row; any other view type is inflated as a rule row.
        return if (viewType == RulesViewHolderType.RULE_TYPE_TITLE.id){
            val itemView = getItemView(parent, R.layout.rules_list_title)
            RuleTitleViewHolder(itemView)
        } else {
            val itemView = getItemView(parent, R.layout.rules_list_item)
            RuleItemViewHolder(itemView, ruleClickListener)
        }
    }

    private fun getItemView(parent: ViewGroup, layoutResId: Int): View =
        parent.inflate(layoutResId, false)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (itemList[position].id == RulesViewHolderType.RULE_TYPE_ITEM.id) {
            // When rulesList is empty the rule holder is left unbound rather than indexed.
            if (rulesList.isNotEmpty()) {
                // Expects exactly one title row ahead of the rules; itemList must line up with
                // rulesList under this offset.
                val rule = rulesList[position - HEADER_ITEMS_AMOUNT]
                (holder as RuleItemViewHolder).bind(rule)
            }
        } else (holder as RuleTitleViewHolder).bind()
    }

    fun update(items: List<RulesViewHolderType>, rules: List<GetRulesResult.Rule>) {
        // Both lists are cleared and refilled in this order so that positions from items and
        // indices into rules come from the same update.
        itemList.clear()
        itemList.addAll(items)
        rulesList.clear()
        rulesList.addAll(rules)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = itemList.size
}
