/*
 * Kinds of catalog row; each id doubles as the RecyclerView view type.
 */
package ru.lornera.android.adapters.catalog.viewholders

enum class CatalogViewHolderType(val id: Int) {
    UNDEFINED_TYPE(-1),
    CATEGORY_TYPE(0),
    SEARCHBAR_TYPE(1),
    TITLE_TYPE(2),
}
