/*
 * Reports whether the device's API level is at or above a given level, with shortcuts for M and O.
 */
package ru.lornera.android.data.remote.utils

import android.os.Build

object Sdk_Verifier {

    fun is_M_Or_Greater(): Boolean {
        return is_NotLess_Than(Build.VERSION_CODES.M)
    }

    fun is_O_OrGreater(): Boolean {
        return is_NotLess_Than(Build.VERSION_CODES.O)
    }

    fun is_NotLess_Than(sdkVersion: Int): Boolean {
        return Build.VERSION.SDK_INT >= sdkVersion
    }
}
