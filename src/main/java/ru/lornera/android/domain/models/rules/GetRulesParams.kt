package ru.lornera.android.domain.models.rules

/**
 * модель запроса правил магазина
 */
data class GetRulesParams (
    val country: String,
)
