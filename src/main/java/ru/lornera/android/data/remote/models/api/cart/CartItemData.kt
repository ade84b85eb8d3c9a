package ru.lornera.android.data.remote.models.api.cart

/**
 * One line of the deprecated CartData; nothing builds or reads it.
 */
class CartItemData
