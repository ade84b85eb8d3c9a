/*
 * Shows long-duration toasts, either plain text or a view built by the caller, and returns right
 * away without keeping a reference.
 */
package ru.lornera.android.navigation

import android.content.Context
import android.view.View
import android.widget.Toast

fun show_Toast(context: Context, text: String){
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

fun show_Custom_Toast(context: Context, toast_View: View){
    Toast(context).apply {
        duration = Toast.LENGTH_LONG
        view = toast_View
    }.show()
}
