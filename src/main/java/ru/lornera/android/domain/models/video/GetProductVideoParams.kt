package ru.lornera.android.domain.models.video

/**
 * модель запроса видео
 */
data class GetProductVideoParams(
    val productId: String
)
