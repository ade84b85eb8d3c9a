/*
 * Checks and requests the CALL_PHONE runtime permission through ActivityCompat. The check and the
 * request both use one private permission list, so they cover the same permissions.
 */
package ru.lornera.android.utils.android

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

object PermissionUtils {

    //--------------------------------------------------------------------------------------------
    // public function
    //--------------------------------------------------------------------------------------------

    fun hasPermissionsForCallPhone(context: Context): Boolean {
        return are_Granted_Permissions(
            context,
            get_Permissions_For_CallPhone()
        )
    }

    //---

    fun request_Permissions_For_CallPhone(
        activity: Activity, requestCode: Int
    ) {
        // The user's answer arrives later, in the activity's onRequestPermissionsResult callback,
        // tagged with this requestCode.
        ActivityCompat.requestPermissions(
            activity,
            get_Permissions_For_CallPhone().toTypedArray(),
            requestCode
        )
    }

    //---

    fun are_Granted_Permissions(
        context: Context, permissions: List<String>
    ): Boolean {

        // An empty list starts and stays false, so asking about no permissions counts as not
        // granted.
        var is_Granted = !permissions.isEmpty()

        for (permission in permissions) {
            // This calls the single-permission overload. For example, with [A, B] and A denied,
            // the loop breaks and returns false without checking B.
            is_Granted = are_Granted_Permissions(context, permission)
            if (!is_Granted) {
                break
            }
        }

        return is_Granted
    }

    //--------------------------------------------------------------------------------------------
    // helper function
    //--------------------------------------------------------------------------------------------

    fun are_Granted_Permissions(
        context: Context, permission: String
    ) = ActivityCompat.checkSelfPermission(
        context,
        permission
    ) == PackageManager.PERMISSION_GRANTED

    //---

    private fun get_Permissions_For_CallPhone() =
        listOf(Manifest.permission.CALL_PHONE)
}
