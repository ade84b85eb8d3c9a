/*
 * Chooses the Resources call that fits the running Android version for colours, and always uses
 * the themed overload for drawables.
 */
package ru.lornera.android.helpers.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

/**
 * Класс с полезными функциями Android UI,
 * которые по разному вызываются в различных
 * версиях Android
 */
class Utils {
    companion object {
        @Suppress("DEPRECATION")
        fun getColor(context: Context, color: Int, theme: Resources.Theme? = null): Int {
            // From API 23 (M) the theme is passed on; on older versions it is ignored and the
            // deprecated single-argument call is used.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                context.resources.getColor(color, theme)
            } else {
                context.resources.getColor(color)
            }
        }

        fun getDrawable(context: Context, drawable: Int, theme: Resources.Theme? = null): Drawable {
            return context.resources.getDrawable(drawable, theme)
        }
    }
}
