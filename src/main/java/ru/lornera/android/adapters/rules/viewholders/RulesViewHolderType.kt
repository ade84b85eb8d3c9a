/*
 * Row kinds for the rules list; id is used as the RecyclerView view type.
 */
package ru.lornera.android.adapters.rules.viewholders

enum class RulesViewHolderType(val id: Int) {
    RULE_TYPE_TITLE(0),
    RULE_TYPE_ITEM(1)
}
