package ru.lornera.android.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

/**
 * [ViewGroup] extension to inflate a layout and return the inflated view.
 */
fun ViewGroup.inflate(
        @LayoutRes layoutRes: Int,
        attachToRoot: Boolean = false
): View {
    // Passing this as the parent lets the layout's XML layout params apply even when attachToRoot
    // is false.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
