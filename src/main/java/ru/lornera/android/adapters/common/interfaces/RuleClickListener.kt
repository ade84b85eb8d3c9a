/*
 * Callback that hands a tapped rule to the receiver through onCategoryClick.
 */
package ru.lornera.android.adapters.common.interfaces

import ru.lornera.android.domain.models.rules.GetRulesResult

interface RuleClickListener {
    fun onCategoryClick(rule: GetRulesResult.Rule)
}
