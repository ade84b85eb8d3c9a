/*
 * A single callback that carries three flags describing how a round of filter value edits
 * finished.
 */
package ru.lornera.android.adapters.filter.interfaces

interface ChangeFilterParamValuesFinishListener {
    fun onFilterParamValueChangeFinish(hasChanges:Boolean, filterParamsValuesDiscarded:Boolean, filterParamsValuesReturnedToDefaults:Boolean)
}
