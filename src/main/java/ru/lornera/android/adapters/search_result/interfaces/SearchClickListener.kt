/*
 * Callback contract through which a search element hands a chosen string value to its handler.
 */
package ru.lornera.android.adapters.search_result.interfaces

interface SearchClickListener {
    fun onSearchClickListener(value: String)
}
