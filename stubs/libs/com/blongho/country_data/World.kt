// Stand-in for com.blongho.country_data.World (JitPack only): every country gets one plain placeholder flag.
package com.blongho.country_data

import android.content.Context
import ru.lornera.android.R

object World {
    fun init(context: Context) {}

    fun getFlagOf(countryIso: String): Int = R.drawable.flag_placeholder
}
