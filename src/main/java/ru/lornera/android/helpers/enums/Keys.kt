/*
 * Holds string keys as enum constants carrying their raw value.
 */
package ru.lornera.android.helpers.enums

enum class Keys(val value: String) {
    Broadcast_Link("broadcast_link")
}
