/*
 * Holds a single untyped nullable value, null by default, so any shape fits.
 */
package ru.lornera.android.data.remote.models.api.cart

data class AppliedDiscounts(
    var any: Any? = null
)
