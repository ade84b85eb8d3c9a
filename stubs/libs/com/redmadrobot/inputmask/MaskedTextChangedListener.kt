// Stand-in for com.redmadrobot.inputmask.MaskedTextChangedListener (input-mask-android, not served):
// formats an EditText by a mask such as "+7 ([000]) [000]-[00]-[00]": [0] a digit, [9] an optional digit,
// [A]/[a] a letter, [_] a letter or digit; characters outside brackets are fixed and not part of the value.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

open class MaskedTextChangedListener(
    format: String,
    private val autocomplete: Boolean,
    private val field: EditText,
    private val listener: TextWatcher?,
    private val valueListener: ValueListener?
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    private class Result(val formatted: String, val extracted: String, val filled: Boolean)

    /** The mask as a list of slots: a fixed char, or a bracketed kind ('0', '9', 'A', 'a', '_'). */
    private val slots: List<Pair<Boolean, Char>> = mutableListOf<Pair<Boolean, Char>>().apply {
        var inBrackets = false
        /**
         * '{' and '}' are not special here and go into the text as fixed chars, unlike the
         * input-mask library, which writes characters in curly brackets into the extracted value
         * as well.
         */
        for (c in format) when {
            c == '[' -> inBrackets = true
            c == ']' -> inBrackets = false
            else -> add(inBrackets to c)
        }
    }

    private var caret = 0
    private var inserting = false

    private fun fits(kind: Char, c: Char) = when (kind) {
        '0', '9' -> c.isDigit()
        'A', 'a' -> c.isLetter()
        else -> c.isLetterOrDigit()
    }

    /** Formats [text] by the mask; [complete] also writes the fixed chars that follow the last one typed. */
    private fun apply(text: CharSequence, complete: Boolean): Result {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var i = 0
        var typed = 0
        var filled = true
        for ((isSlot, kind) in slots) {
            if (isSlot) {
                while (i < text.length && !fits(kind, text[i])) i++
                if (i < text.length) {
                    formatted.append(text[i])
                    extracted.append(text[i++])
                    typed = formatted.length
                } else if (kind != '9') {
                    filled = false
                    break
                }
            } else {
                if (i >= text.length && !complete) break
                formatted.append(kind)
                if (i < text.length && text[i] == kind) typed = formatted.length.also { i++ }
            }
        }
        return Result(if (complete) formatted.toString() else formatted.substring(0, typed), extracted.toString(), filled)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        inserting = count > 0
        val cursor = start + count
        caret = if (inserting && cursor >= s.length) -1 else apply(s.subSequence(0, cursor), false).formatted.length
        listener?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(edit: Editable) {
        val result = apply(edit, autocomplete && inserting)
        field.removeTextChangedListener(this)
        edit.replace(0, edit.length, result.formatted)
        field.setSelection(if (caret < 0) edit.length else caret.coerceAtMost(edit.length))
        field.addTextChangedListener(this)
        listener?.afterTextChanged(edit)
        valueListener?.onTextChanged(result.filled, result.extracted, result.formatted)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus && autocomplete && field.text.isEmpty()) {
            inserting = true
            caret = -1
            afterTextChanged(field.text)
        }
    }
}
