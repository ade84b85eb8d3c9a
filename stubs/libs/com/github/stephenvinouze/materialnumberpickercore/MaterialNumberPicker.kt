// Stand-in for com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker (JitPack only): a plain NumberPicker
// whose values start at 1, as its caller (ChooseSizeDialog) counts them.
package com.github.stephenvinouze.materialnumberpickercore

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class MaterialNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    init {
        minValue = 1
    }
}
