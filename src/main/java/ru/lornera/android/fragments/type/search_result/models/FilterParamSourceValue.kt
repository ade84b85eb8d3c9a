/*
 * Holds one selectable filter option with its id, title and selection flag, where default is false
 * unless given.
 */
package ru.lornera.android.fragments.type.search_result.models

data class FilterParamSourceValue(
    var id: String,
    var title: String,
    var isSelected: Boolean,
    var default: Boolean = false
){
    /**
     * As a data class, equals and hashCode still compare all four fields, including isSelected.
     */
    override fun toString(): String {
        return "Filter_Param_Source_Value\n" +
                "(\n" +
                "\tid='$id', \n" +
                "\ttitle='$title', \n" +
                "\tis_selected=$isSelected\n" +
                "\tdefault=$default\n" +
                ")"
    }
}
