/*
 * Reads the sticky battery broadcast once and converts its level and scale into a whole
 * percentage, or returns -1 when no broadcast is available.
 */
package ru.lornera.android.utils.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Возвращает заряд батареи устройства в процентах.
 */
fun getChargePercentage(context: Context): Int {
    val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    // A null receiver registers nothing and only returns the last sticky battery intent, if any.
    val batteryStatus = context.registerReceiver(null, iFilter)
    return if (batteryStatus != null) {
        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Float division keeps the fraction, so level 3 and scale 4 give 0.75, which becomes 75.
        val chargePercentage = level / scale.toFloat()

        (chargePercentage * 100).toInt()
    } else {
        -1
    }
}
