/*
 * Callbacks through which filter rows report changes to their parameter values.
 */
package ru.lornera.android.adapters.filter.interfaces

interface ChangeFilterParamValueListener {
    fun onFilterParamValueChange(needUpdateFilter:Boolean, from:String)
    fun onFilterParamActiveValueChange()
    fun onFilterParamValueUnchange()
}
