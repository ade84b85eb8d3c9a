/*
 * Gives each search result row kind a fixed integer id, with -1 for an undefined kind.
 */
package ru.lornera.android.adapters.search_result.viewholders

enum class SearchResultViewHolderType(val id: Int) {
    UndefinedType(-1),
    ProductType(0),
    SearchBarType(1)
}
