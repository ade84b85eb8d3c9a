/*
 * Writes the current battery percentage from getChargePercentage at info level under DATA with a
 * BATTERY user tag, for example "[75%]".
 */
package ru.lornera.android.utils.logging

import android.content.Context

import ru.lornera.android.utils.battery.getChargePercentage
import ru.lornera.android.utils.logging.LogUtils.TAG_BATTERY
import ru.lornera.android.utils.logging.LogUtils.TAG_DATA
import ru.lornera.android.utils.logging.LogUtils.iFile

fun logBatteryLevel(context: Context) {
    val charge = getChargePercentage(context)
    iFile(TAG_DATA, "Currently battery is charged on [${charge}%]", TAG_BATTERY)
}
