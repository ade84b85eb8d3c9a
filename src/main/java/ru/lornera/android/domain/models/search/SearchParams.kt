package ru.lornera.android.domain.models.search

/**
 * модель запроса поиска
 */
data class SearchParams (
    val query: String,
    val offset: Int,
    val limit: Int
)
