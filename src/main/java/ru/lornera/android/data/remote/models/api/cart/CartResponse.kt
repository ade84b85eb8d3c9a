package ru.lornera.android.data.remote.models.api.cart

/**
 * A loaded cart as handed to UpdateProductInfoListener.cartLoaded; nothing reads its contents.
 */
class CartResponse
