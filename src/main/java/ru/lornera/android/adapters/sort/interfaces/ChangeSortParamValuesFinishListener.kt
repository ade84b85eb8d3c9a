/*
 * Callback that reports sort-parameter editing has ended and whether anything changed.
 */
package ru.lornera.android.adapters.sort.interfaces

interface ChangeSortParamValuesFinishListener {
    fun onSortParamValueChangeFinish(
        hasChanges: Boolean
    )
}
