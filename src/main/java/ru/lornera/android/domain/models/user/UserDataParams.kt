package ru.lornera.android.domain.models.user

/**
 * Which user's data to read.
 */
class UserDataParams(
    val userId: String,
)
