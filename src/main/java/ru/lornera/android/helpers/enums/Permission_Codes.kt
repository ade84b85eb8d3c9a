/*
 * Holds integer request codes for permission requests as enum constants.
 */
package ru.lornera.android.helpers.enums

enum class Permission_Codes(val value: Int) {
    CallPhone(10001)
}
