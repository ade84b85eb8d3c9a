/*
 * Receives catalog taps from the showcase button row and the category title row.
 */
package ru.lornera.android.adapters.showcase.interfaces

interface CatalogClickListener {
    fun onCatalogClick()
}
