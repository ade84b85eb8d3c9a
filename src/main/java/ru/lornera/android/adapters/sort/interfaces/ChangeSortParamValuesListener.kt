/*
 * Callback that a sort row calls with the SortParam it has just modified.
 */
package ru.lornera.android.adapters.sort.interfaces

import ru.lornera.android.fragments.type.sort.models.SortParam

interface ChangeSortParamValuesListener {
    fun onSortParamValueChange(param: SortParam)
}
