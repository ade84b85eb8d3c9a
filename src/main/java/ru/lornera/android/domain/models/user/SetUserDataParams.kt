package ru.lornera.android.domain.models.user

/**
 * модель запроса на сохранения данных пользователя
 */
data class SetUserDataParams(
    val userId: String,
    val name: String?,
    val phone: String?,
    val email: String?,
    val birthday: String?
)
