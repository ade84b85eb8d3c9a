/*
 * Pairs a sort order with a mutable checked flag; equality covers both fields, so changing
 * isChecked changes equals.
 */
package ru.lornera.android.fragments.type.sort.models

import ru.lornera.android.fragments.type.search_result.enums.SortType

data class SortParam(
    val sortType: SortType,
    var isChecked: Boolean
){
    override fun toString(): String {
        return "Sort_Param\n" +
                "(\n" +
                "\tsort_type=$sortType\n" +
                "\tisChecked=$isChecked\n" +
                ")"
    }
}
