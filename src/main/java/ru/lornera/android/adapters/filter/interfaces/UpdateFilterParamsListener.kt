/*
 * A single callback with no arguments that asks the implementer to refresh the filter parameters.
 */
package ru.lornera.android.adapters.filter.interfaces

interface UpdateFilterParamsListener {
    fun updateFilterParams()
}
