/*
 * Callback that receives the location row a user tapped.
 */
package ru.lornera.android.adapters.profile.interfaces

import ru.lornera.android.domain.models.kladr.KladrResult

interface FindLocationClickListener {
    fun click(location: KladrResult.KladrItem)
}
