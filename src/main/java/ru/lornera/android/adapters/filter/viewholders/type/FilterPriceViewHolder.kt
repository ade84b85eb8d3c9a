/*
 * Drives a price range filter row: a lower and an upper price field plus a two-thumb range slider,
 * kept in step and written back into the bound FilterParam. The price bounds come from the param's
 * first two source values, and thumb positions map linearly onto them, with 0 at the lower bound
 * and 100 at the upper bound. A typed price is clamped on the keyboard's Done action or on focus
 * loss, placed on the slider, and then converted back into a price that fills the field and the
 * matching selected-value slot. A watcher groups field digits into space-separated thousands, and
 * the change listener is told about edits. bind must run first, because it loads the bounds that
 * every other method reads.
 */
package ru.lornera.android.adapters.filter.viewholders.type

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import java.util.Collections
import java.util.StringTokenizer
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.DisplayKeyboardListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValueListener
import ru.lornera.android.data.remote.enums.Currency_Type
import ru.lornera.android.fragments.type.search_result.models.FilterParam
import ru.lornera.android.fragments.type.search_result.models.FilterParamSourceValue
import ru.lornera.android.helpers.ui.get_Currency_Symbol_By_Code
import ru.lornera.android.utils.logging.LogUtils

class FilterPriceViewHolder(
    itemView: View,
    private val changeFilterParamValueListener: ChangeFilterParamValueListener,
    private val displayKeyboardListener: DisplayKeyboardListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Replaced on every bind; the getters read it and saveSelectedValuesToFilterParams writes into
     * its selected values.
     */
    var filterParam: FilterParam? = null

    /**
     * Shared by both fields: once either field commits a typed price on focus loss, neither focus
     * handler acts again until setupPriceValueFields resets it on the next bind.
     */
    private var focusLossCommitted = false
    /**
     * Last prices committed on focus loss; leaving a field whose parsed text equals the stored
     * value commits nothing. Both start at 0, and bind does not reset them.
     */
    private var curMinVal = 0
    private var curMaxVal = 0

    /**
     * Thumb positions run from thumbMinValue to thumbMaxValue, and every conversion divides or
     * multiplies by a hundredth of the price span, so position 50 is the middle price.
     */
    private var thumbMinValue = 0f
    private val thumbMaxValue = 100f

    /**
     * Kept so the next bind can remove the old watcher before adding a new one; without that,
     * watchers would stack on a reused holder.
     */
    private var fromWatcher: TextWatcher? = null
    private var toWatcher: TextWatcher? = null

    /**
     * Delegates.notNull throws if any of these is read before initValues sets it, so only code
     * that runs after a bind may touch them.
     */
    private var rubleLabel: String by Delegates.notNull()
    private var valueFrom: Int by Delegates.notNull()
    private var valueTo: Int by Delegates.notNull()
    private var valueFromtoDifference: Int by Delegates.notNull()
    /**
     * Price per thumb step. Example: bounds 1000 and 21000 give a span of 20000 and 200 per step.
     */
    private var valueFromtoDifferenceOnePercent: Float by Delegates.notNull()

    /**
     * These record whether each bound currently differs from its source edge, so the change and
     * unchange callbacks fire only on a transition, not on every save.
     */
    private var minPriceIsChanged = false
    private var maxPriceIsChanged = false
    private var keyboardListenersAdded = false

    /**
     * Index 0 holds the lower price and index 1 the upper. saveSelectedValuesToFilterParams puts
     * these same objects into the param's list, so later title edits here show in the param as
     * well.
     */
    private var selectedValues: MutableList<FilterParamSourceValue> = mutableListOf(
        FilterParamSourceValue("", "", false),
        FilterParamSourceValue("", "", false)
    )

    /**
     * Reformats a price field after each text change; src only labels the log line.
     */
    inner class NumberTextWatcherForThousand(val editText: EditText, val src: String) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            try {
                LogUtils.dFile("TAG_FILTER", "NumberTextWatcherForThousand from ${src}")
                // Removed first because the setText calls below would otherwise run this method
                // again from inside itself.
                editText.removeTextChangedListener(this)
                val value = editText.text.toString()
                if (value != "") {
                    // A leading dot becomes "0.", and a leading zero not followed by a dot clears
                    // the field, so an integer part never starts with zero.
                    if (value.startsWith(".")) {
                        editText.setText("0.")
                    }
                    if (value.startsWith("0") && !value.startsWith("0.")) {
                        editText.setText("")
                    }
                    // Existing spaces are stripped before regrouping, so text that is already
                    // formatted is regrouped rather than gaining extra spaces.
                    val str = editText.text.toString().replace(" ".toRegex(), "")
                    if (value != "") editText.setText(getDecimalFormattedString(str))
                    // The cursor goes to the end, because the new text can be longer or shorter
                    // than what was typed.
                    editText.setSelection(editText.text.toString().length)
                }
                editText.addTextChangedListener(this)
            } catch (e: Exception) {
                e.printStackTrace()
                // Re-adding the watcher here keeps the field watched even when a formatting pass
                // throws.
                editText.addTextChangedListener(this)
            }
        }

        // Example: "1234567" gives "1 234 567", and "1234.5" splits into "1234" and "5" to give "1
        // 234.5". "12." is a single token, so its trailing dot is kept and the result is "12.".
        // Only the first two dot-separated parts are used.
        private fun getDecimalFormattedString(value: String): String {
            var firstPartString = value
            var lastPartString = ""
            val lst = StringTokenizer(value, ".")
            val len = lst.countTokens()
            if (len > 1) {
                firstPartString = lst.nextToken()
                lastPartString = lst.nextToken()
            }

            var rst = ""
            var inner = 0
            var i = firstPartString.length - 1
            // A trailing dot is kept at the end of the formatted integer part
            if (firstPartString[firstPartString.length - 1] == '.') {
                rst = "."
                i--
            }
            // Group digits by three from the right, separated by spaces
            while (i >= 0) {
                // inner counts the digits since the last space, and a space is prepended only
                // before a fourth digit, so "123" stays "123" with no leading space.
                if (inner == 3) {
                    rst = " $rst"
                    inner = 0
                }
                rst = firstPartString[i].toString() + rst
                inner++
                i--
            }
            return if (lastPartString.isNotEmpty()) "$rst.$lastPartString" else rst
        }
    }

    /**
     * Called for each shown item. The order matters, because setupPriceValueFields loads the
     * bounds that the later slider and focus handlers convert with. isClearFilter puts both fields
     * back on the source edges instead of restoring the saved selection.
     */
    fun bind(filterParam: FilterParam?, isClearFilter: Boolean) {
        LogUtils.dFile("TAG_FILTER", "bind")

        this.filterParam = filterParam

        setupPriceValueFields(isClearFilter)

        setupRangeSlider()

        // Clearing focus once the keyboard hides fires the field's focus-change handler, and that
        // handler is where a typed price gets committed.
        val valueFromKeyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!isKeyboardShown()) {
                itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).clearFocus()
            }
        }
        val valueToKeyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!isKeyboardShown()) {
                itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).clearFocus()
            }
        }

        // Added on the first bind only: they act on this holder's own fields, and each bind adding
        // them again would stack them on the window's observer.
        if (keyboardListenersAdded) return
        keyboardListenersAdded = true
        itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).viewTreeObserver.addOnGlobalLayoutListener(
            valueFromKeyboardListener
        )
        itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).viewTreeObserver.addOnGlobalLayoutListener(
            valueToKeyboardListener
        )
    }

    /**
     * Runs on each bind, so a recycled holder picks up the new param's bounds before any field or
     * slider code reads them.
     */
    private fun initValues() {
        LogUtils.dFile("TAG_FILTER", "initValues")

        // The currency label is the same for every param.
        rubleLabel = get_Currency_Symbol_By_Code(Currency_Type.Russia.currency_symbol_Code)

        valueFrom = getSourceMinPrice()

        valueTo = getSourceMaxPrice()

        valueFromtoDifference = valueTo - valueFrom

        valueFromtoDifferenceOnePercent = valueFromtoDifference / thumbMaxValue
    }

    private fun setupPriceValueFields(isClearFilter: Boolean) {

        initValues()

        setupValueFromField(isClearFilter)

        setupValueToField(isClearFilter)

        // Reset last, after both fields are filled, so the next focus loss on either field can
        // commit again.
        focusLossCommitted = false
    }

    //When user retype MaxPrice value
    private fun correctValueToFieldValue(maxPrice: Int) {

        // Clamps a typed upper price between the selected lower price and the source upper bound,
        // then moves the thumb, which also writes the field and saves. Example: with bounds 1000
        // to 21000 and 5000 selected as the lower price, 3000 becomes 5000 and 30000 becomes
        // 21000. With no lower price selected, minPrice is -1, so only the upper cap applies.
        val minPrice = getSelectedMinPrice()

        var value: Int = maxPrice

        //Entered value is out of range
        if (minPrice > value || valueTo < value) {

            value = when {
                //The entered value is below the minimum
                value < minPrice -> minPrice
                //The entered value is above the maximum
                value > valueTo -> valueTo
                else -> getSelectedMaxPrice()
            }
        }

        //Set maxPrice value on slider thumb and on the EditText field
        moveMaxPriceThumb(value)
    }

    /**
     * -1 means no upper price is selected; a title that is not a whole number makes toInt throw.
     */
    private fun getSelectedMaxPrice(): Int {
        return if (hasSelectedMaxPrice()) {
            filterParam!!.selectedValues[1].title.toInt()
        } else {
            -1
        }
    }

    /**
     * The upper bound is the second source value; with fewer than two source values, or no param,
     * it is 0.
     */
    private fun getSourceMaxPrice(): Int {
        return filterParam?.sourceValues?.let {
            if (it.isNotEmpty() && it.size >= 2) {
                it[1].title.toInt()
            } else {
                0
            }
        } ?: 0
    }

    private fun hasSelectedMaxPrice(): Boolean {
        return filterParam?.selectedValues?.let {
            if (it.size >= 2) {
                it[1].title.isNotBlank()
            } else {
                false
            }
        } ?: false
    }

    /**
     * Fires onFilterParamValueChange when the upper price first moves off valueTo, and
     * onFilterParamValueUnchange when it returns to it; a null price counts as changed. It then
     * stores the price, or an empty title for null, and copies the slots into the param.
     */
    private fun manageValueToSave(maxPrice: Int?) {
        if (maxPrice == null || maxPrice != valueTo) {
            if (!maxPriceIsChanged) {
                maxPriceIsChanged = true
                changeFilterParamValueListener.onFilterParamValueChange(false, "manageValueToSave")
            }
        } else {
            if (maxPriceIsChanged) {
                maxPriceIsChanged = false
                changeFilterParamValueListener.onFilterParamValueUnchange()
            }
        }
        selectedValues[1].title = ""
        if (maxPrice != null) {
            selectedValues[1].title = maxPrice.toString()
        }
        saveSelectedValuesToFilterParams()
    }

    /**
     * isClearFilter arrives here as forceEdgeVal. Otherwise the saved upper price is restored only
     * when it lies inside the source bounds, edges included, so -1 for none, or a stale price
     * outside new bounds, falls back to valueTo.
     */
    private fun resetValueToField(forceEdgeVal: Boolean) {
        val newValue = if (forceEdgeVal) {
            valueTo
        } else {
            val selectedMaxPrice = getSelectedMaxPrice()
            if (isEnteredPriceGood(selectedMaxPrice)) {
                selectedMaxPrice
            } else {
                valueTo
            }
        }

        moveMaxPriceThumb(newValue)
    }

    /**
     * Setting the text runs the thousands watcher, so 25000 shows as "25 000". A null price
     * changes nothing on this side, unlike setNewValueToValueFrom.
     */
    private fun setNewValueToValueTo(maxPrice: Int?) {
        maxPrice?.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).setText(it.toString())
            manageValueToSave(it)
        }
    }

    private fun setupValueToField(isClearFilter: Boolean) {

        // The watcher is swapped before the reset below, so the text the reset writes is already
        // formatted.
        toWatcher?.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).removeTextChangedListener(it)
        }
        itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).apply {
            toWatcher = NumberTextWatcherForThousand(this, "TO")
        }.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).addTextChangedListener(toWatcher)
        }

        itemView.findViewById<TextView>(R.id.filter_price_valueTo_currency_TextView).apply {
            text = rubleLabel
        }

        //Reset textview using saved data
        resetValueToField(isClearFilter)

        setupValueToEditListener()

        // Commits only on losing focus, and only when the text is non-empty and parses to a price
        // other than the last committed one. After it commits, focusLossCommitted blocks both
        // fields until the next bind.
        itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!focusLossCommitted && !hasFocus) {
                        if (itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).text.length > 0) {
                            if (curMaxVal != getEnteredPriceIntValue(
                                    itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).text.toString()
                                )) {
                                curMaxVal = getEnteredPriceIntValue(
                                    itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).text.toString()
                                )
                                correctValueToFieldValue(curMaxVal)
                                // Reported with true here, while the saves inside
                                // manageValueToSave report false.
                                changeFilterParamValueListener.onFilterParamValueChange(
                                        true,
                                        "filter_price_valueTo_EditText"
                                )
                                focusLossCommitted = true
                            }
                        }
                    }
                }
            }
    }

    private fun setupValueToEditListener() {
        //Field wrapper onClick Listener
        itemView.findViewById<ConstraintLayout>(R.id.filter_price_rangeSlider_ValueTo_Wrapper).apply {
            setOnClickListener {
                itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).requestFocus()
            }
        }
        // Done parses the text, clamps and commits it, and asks for the keyboard to hide,
        // returning true so the action counts as handled. Any other action restores the saved
        // price and returns false.
        itemView.findViewById<EditText>(R.id.filter_price_valueTo_EditText).setOnEditorActionListener { textview, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (textview.text.isNotEmpty()) {
                    val maxPrice = getEnteredPriceIntValue(textview.text.toString())
                    correctValueToFieldValue(maxPrice)
                }

                displayKeyboardListener.onHideKeyboardRequire()

                true
            } else {
                //Reset textview using saved data
                resetValueToField(false)
                false
            }
        }
    }

    /**
     * Clamps a typed lower price between valueFrom and the selected upper price. The upper cap is
     * checked first, so it wins when both apply. Example: with bounds 1000 to 21000 and 16000
     * selected as the upper price, 20000 becomes 16000 and 500 becomes 1000.
     */
    private fun correctValueFromFieldValue(minPrice: Int) {

        val maxPrice = getSelectedMaxPrice()

        var value: Int = minPrice

        //Entered value is out of range
        if (valueFrom > value || maxPrice < value) {

            value = when {
                //The entered value is above the maximum
                value > maxPrice -> maxPrice
                //The entered value is below the minimum
                value < valueFrom -> valueFrom
                else -> getSelectedMinPrice()
            }
        }

        //Set minPrice value on slider thumb and on the EditText field
        moveMinPriceThumb(value)
    }

    /**
     * -1 when no lower price is selected; a title that is not a whole number makes toInt throw.
     */
    private fun getSelectedMinPrice(): Int {
        return if (hasSelectedMinPrice()) {
            filterParam?.selectedValues?.get(0)?.let {
                it.title.toInt()
            } ?: 0
        } else {
            -1
        }
    }

    /**
     * The lower bound is the first source value, or 0 when there is none or no param.
     */
    private fun getSourceMinPrice(): Int {
        return filterParam?.sourceValues?.let {
            if (it.isNotEmpty() && it.size >= 1) {
                it[0].title.toInt()
            } else {
                0
            }
        } ?: 0
    }

    private fun hasSelectedMinPrice(): Boolean {
        return filterParam?.selectedValues?.let {
            it.isNotEmpty() && it[0].title.isNotBlank()
        } ?: false
    }

    /**
     * A lower price counts as changed only when it is non-null, differs from valueFrom, and
     * valueFrom is not 0. With a source lower bound of 0, the change callback therefore never
     * fires from here, and a null price takes the unchange path.
     */
    private fun manageValueFromSave(minPrice: Int?) {
        if ((minPrice == null || minPrice != valueFrom) && minPrice != null && valueFrom != 0) {
            if (!minPriceIsChanged) {
                minPriceIsChanged = true
                changeFilterParamValueListener.onFilterParamValueChange(false, "manageValueFromSave")
            }
        } else {
            if (minPriceIsChanged) {
                minPriceIsChanged = false
                changeFilterParamValueListener.onFilterParamValueUnchange()
            }
        }
        selectedValues[0].title = ""
        if (minPrice != null) {
            selectedValues[0].title = minPrice.toString()
        }
        saveSelectedValuesToFilterParams()
    }

    /**
     * Same choice as resetValueToField for the lower side: the source lower bound is used when
     * forced, or when the saved price is missing or out of range.
     */
    private fun resetValueFromField(forceEdgeVal: Boolean) {
        val newValue = if (forceEdgeVal) {
            valueFrom
        } else {
            val selectedMinPrice = getSelectedMinPrice()
            if (isEnteredPriceGood(selectedMinPrice)) {
                selectedMinPrice
            } else {
                valueFrom
            }
        }

        moveMinPriceThumb(newValue)
    }

    /**
     * A null price still saves, storing an empty title in the lower slot.
     */
    private fun setNewValueToValueFrom(minPrice: Int?) {
        minPrice?.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).setText(it.toString())
            manageValueFromSave(it)
        }?:manageValueFromSave(null)

    }

    private fun setupValueFromField(isClearFilter: Boolean) {
        LogUtils.dFile("TAG_FILTER", "setupValueFromField")

        // Same watcher swap as in setupValueToField, done before the reset for the same reason.
        fromWatcher?.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).removeTextChangedListener(
                it
            )
        }
        itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).apply {
            fromWatcher = NumberTextWatcherForThousand(this, "FROM")
        }.also {
            itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).addTextChangedListener(fromWatcher)
        }

        itemView.findViewById<TextView>(R.id.filter_price_valueFrom_currency_TextView).apply {
            text = rubleLabel
        }

        //Reset textview using saved data
        resetValueFromField(isClearFilter)

        setupValueFromEditListener()

        // Mirror of the upper field's handler. Because the two share focusLossCommitted, only one
        // focus-loss commit happens per bind, made by whichever field first loses focus with a new
        // price.
        itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!focusLossCommitted && !hasFocus) {
                        if (itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).text.length > 0) {
                            if (curMinVal != getEnteredPriceIntValue(
                                    itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).text.toString()
                                )) {
                                curMinVal = getEnteredPriceIntValue(
                                    itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).text.toString()
                                )
                                correctValueFromFieldValue(curMinVal)
                                changeFilterParamValueListener.onFilterParamValueChange(
                                        true,
                                        "filter_price_valueFrom_EditText"
                                )
                                focusLossCommitted = true
                            }
                        }
                    }
                }
            }
    }

    private fun setupValueFromEditListener() {
        LogUtils.dFile("TAG_FILTER", "setupValueFromEditListener")

        //Field wrapper onClick Listener
        itemView.findViewById<ConstraintLayout>(R.id.filter_price_valueFrom_Wrapper).apply {
            setOnClickListener {
                itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).requestFocus()
            }
        }
        // Same Done and other-action handling as the upper field, using the lower clamp and reset.
        itemView.findViewById<EditText>(R.id.filter_price_valueFrom_EditText).setOnEditorActionListener { textview, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (textview.text.isNotEmpty()) {
                    val minPrice = getEnteredPriceIntValue(textview.text.toString())
                    correctValueFromFieldValue(minPrice)
                }

                displayKeyboardListener.onHideKeyboardRequire()

                true
            } else {
                //Reset textview using saved data
                resetValueFromField(false)
                false
            }
        }
    }

    private fun setupRangeSlider() {
        LogUtils.dFile("TAG_FILTER", "setupRangeSlider")

        itemView.findViewById<RangeSlider>(R.id.filter_price_RangeSlider).also { slider ->

            // the listener of an earlier bind goes, so a drag step is handled once
            slider.clearOnChangeListeners()
            slider.addOnChangeListener { rangeSlider, value, _ ->
                if (rangeSlider.activeThumbIndex >= 0) {
                    rangeSliderValueChanged(
                        rangeSlider.focusedThumbIndex,
                        value
                    )
                }
            }
        }
    }

    /**
     * Index 0 is the lower thumb; any other index, including -1, is treated as the upper thumb.
     */
    private fun rangeSliderValueChanged(thumbIndex: Int, thumbValue: Float) {
        LogUtils.dFile("TAG_FILTER", "RangeSlider rangeSliderValueChanged thumbIndex=$thumbIndex")

        if (thumbIndex == 0) {
            handleChangeMinPriceThumb(thumbValue)
        } else {
            handleChangeMaxPriceThumb(thumbValue)
        }
    }

    /**
     * The larger slider value is taken as the upper thumb, whatever order the values are in.
     */
    private fun getCurrentMaxPriceThumbValue(): Float {
        return itemView.findViewById<RangeSlider>(R.id.filter_price_RangeSlider).values.let {
            Collections.max(it) ?: thumbMaxValue
        }
    }

    /**
     * Example: in the span 1000 to 21000, price 16000 gives (16000 - 1000) / 200 = 75, while 25000
     * would give 120 and is capped at 100.
     */
    private fun getNewMaxPriceThumbValue(maxPrice: Int): Float {
        val value: Float = (maxPrice - valueFrom) / valueFromtoDifferenceOnePercent
        return if (value > thumbMaxValue) thumbMaxValue else value
    }

    /**
     * Converts an upper thumb position into a price measured back from valueTo. Example: in the
     * span 1000 to 21000, position 75 gives (100 - 75) * 200 = 5000, and 21000 - 5000 = 16000.
     */
    private fun handleChangeMaxPriceThumb(thumbValue: Float?) {
        if (thumbValue == null) {

            setNewValueToValueTo(null)

        } else {

            val value = (thumbMaxValue - thumbValue) * valueFromtoDifferenceOnePercent

            // The ends are matched by exact float equality, so only positions of exactly 0 or 100
            // map straight to valueFrom or valueTo without rounding.
            when(thumbValue) {
                thumbMinValue -> setNewValueToValueTo(valueFrom)
                thumbMaxValue -> setNewValueToValueTo(valueTo)
                else -> setNewValueToValueTo((valueTo - value).roundToInt())
            }
        }
    }

    /**
     * Keeps the lower thumb where it is, places the upper thumb, then converts that position back
     * itself, which writes the field text and saves the price. focusedThumbIndex is set first, so
     * any slider callback handles the upper side.
     */
    private fun moveMaxPriceThumb(maxPrice: Int?) {
        LogUtils.dFile("TAG_FILTER", "moveMaxPriceThumb")

        if (maxPrice == null) {
            handleChangeMaxPriceThumb(null)
        } else {
            val curMinPrice = getCurrentMinPriceThumbValue()
            val newMaxPrice = getNewMaxPriceThumbValue(maxPrice)
            itemView.findViewById<RangeSlider>(R.id.filter_price_RangeSlider).also { slider ->
                slider.focusedThumbIndex = 1
                slider.setValues(curMinPrice, newMaxPrice)
                handleChangeMaxPriceThumb(newMaxPrice)
            }
        }
    }

    /**
     * The smaller slider value is taken as the lower thumb.
     */
    private fun getCurrentMinPriceThumbValue(): Float {

        return itemView.findViewById<RangeSlider>(R.id.filter_price_RangeSlider).values.let {
            Collections.min(it) ?: thumbMinValue
        }
    }

    /**
     * Example: in the span 1000 to 21000, price 5000 gives (5000 - 1000) / 200 = 20. Unlike the
     * upper conversion, there is no cap here.
     */
    private fun getNewMinPriceThumbValue(minPrice: Int): Float {
        return (minPrice - valueFrom) / valueFromtoDifferenceOnePercent
    }

    /**
     * Measures upward from valueFrom: in the span 1000 to 21000, position 20 gives 1000 + 20 * 200
     * = 5000. Positions of exactly 0 or 100 go straight to the edges.
     */
    private fun handleChangeMinPriceThumb(thumbValue: Float?) {
        LogUtils.dFile("TAG_FILTER", "handleChangeMinPriceThumb")
        if (thumbValue == null) {

            setNewValueToValueFrom(null)

        } else {
            val value = abs(thumbMinValue - thumbValue) * valueFromtoDifferenceOnePercent

            when(thumbValue) {
                thumbMinValue -> setNewValueToValueFrom(valueFrom)
                thumbMaxValue -> setNewValueToValueFrom(valueTo)
                else -> setNewValueToValueFrom((valueFrom + value).roundToInt())
            }
        }
    }

    /**
     * Lower-side counterpart of moveMaxPriceThumb; it keeps the upper thumb in place and sets the
     * focused thumb to 0.
     */
    private fun moveMinPriceThumb(minPrice: Int?) {
        LogUtils.dFile("TAG_FILTER", "moveMinPriceThumb")

        if (minPrice == null) {
            handleChangeMinPriceThumb(null)
        } else {
            val newMinPrice = getNewMinPriceThumbValue(minPrice)
            val curMaxPrice = getCurrentMaxPriceThumbValue()
            itemView.findViewById<RangeSlider>(R.id.filter_price_RangeSlider).also {
                it.focusedThumbIndex = 0
                it.setValues(newMinPrice, curMaxPrice)
                handleChangeMinPriceThumb(newMinPrice)
            }
        }
    }

    /**
     * Strips the grouping spaces the watcher adds, so "1 250 000" gives 1250000. Blank text gives
     * 0, and any other text that is not a whole number, such as "12.5", gives -1.
     */
    private fun getEnteredPriceIntValue(enteredPrice: String): Int {
        return if (enteredPrice.isNotBlank()) {
            try {
                val newEnteredPrice = enteredPrice.replace(" ", "")
                return newEnteredPrice.toInt()
            } catch (e: NumberFormatException) {
                -1
            }
        } else {
            0
        }
    }

    /**
     * Inclusive on both ends, so the source edges themselves count as good.
     */
    private fun isEnteredPriceGood(enteredPrice: Int): Boolean {
        return valueFrom <= enteredPrice && valueTo >= enteredPrice
    }

    /**
     * A blank local title never overwrites an existing param slot, but a missing slot is appended
     * even when blank, so the param's list holds at least two entries after the call.
     */
    private fun saveSelectedValuesToFilterParams() {
        LogUtils.dFile("TAG_FILTER", "saveSelectedValuesToFilterParams")

        filterParam?.apply {
            if (selectedValues.size > 0) {
                if (this@FilterPriceViewHolder.selectedValues[0].title.isNotBlank()) {
                    this.selectedValues[0] = this@FilterPriceViewHolder.selectedValues[0]
                }
            } else {
                this.selectedValues.add(this@FilterPriceViewHolder.selectedValues[0])
            }
            if (selectedValues.size > 1) {
                if (this@FilterPriceViewHolder.selectedValues[1].title.isNotBlank()) {
                    this.selectedValues[1] = this@FilterPriceViewHolder.selectedValues[1]
                }
            } else {
                this.selectedValues.add(this@FilterPriceViewHolder.selectedValues[1])
            }
        }
    }

    /**
     * Takes the gap between the root view's bottom and the bottom of the visible window frame as
     * the keyboard height. Example: at density 2.75, the threshold is 275 pixels.
     */
    private fun isKeyboardShown(): Boolean {
        itemView.rootView.also {
            val r = Rect()
            it.getWindowVisibleDisplayFrame(r)
            val screenHeight = it.bottom
            val keypadHeight = screenHeight - r.bottom

            // The keyboard is considered shown when it covers more than 100dp
            return keypadHeight > 100 * itemView.context.resources.displayMetrics.density
        }
    }
}
