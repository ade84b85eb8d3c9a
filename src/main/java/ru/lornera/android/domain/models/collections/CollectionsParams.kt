/*
 * Pairs two optional paging values, page and limit; either may be null.
 */
package ru.lornera.android.domain.models.collections

data class CollectionsParams(
    val page: Int?,
    val limit: Int?
)
