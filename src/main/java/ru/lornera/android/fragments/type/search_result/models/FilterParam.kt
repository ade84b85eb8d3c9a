package ru.lornera.android.fragments.type.search_result.models

import ru.lornera.android.fragments.type.search_result.enums.FilterType

/**
 * selectedValues is changed in place or replaced, and its default builds a new empty list per instance.
 */
data class FilterParam(
    val sourceValues: List<FilterParamSourceValue>,
    var selectedValues: MutableList<FilterParamSourceValue> = arrayListOf(),
    val filterType: FilterType
){
    override fun toString(): String {
        return "Filter_Param\n" +
                "(\n" +
                "\tsourceValues=$sourceValues\n" +
                "\tselectedValues=$selectedValues\n" +
                "\tfilterType=$filterType\n" +
                ")"
    }
}
