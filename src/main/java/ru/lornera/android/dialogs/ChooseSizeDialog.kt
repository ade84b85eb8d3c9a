/*
 * Shows a full-width dialog pinned to the bottom of the screen, where the user picks one entry
 * from a list of size labels with a number picker, and reports the chosen index to a listener.
 * Before the view is created, the caller supplies three things: the labels through
 * populateProductSizeArr, an optional starting index through setSelectedProductSizePosition, and
 * the listener through setListener. onCreateView reads the labels, and the buttons call the
 * listener. The picker's change callback keeps selectedProductSizePosition current, and the choose
 * button hands that 0-based index to the listener.
 */
package ru.lornera.android.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.NumberPicker
import android.widget.TextView
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker
import ru.lornera.android.R
import ru.lornera.android.dialogs.interfaces.BaseDialogListener
import ru.lornera.android.dialogs.interfaces.ChooseSizeDialogListener

class ChooseSizeDialog : BaseFullscreenDialog() {

    /**
     * Assigned by setListener through a cast, so a listener of any other type fails there with
     * ClassCastException.
     */
    private lateinit var listener: ChooseSizeDialogListener
    private lateinit var productSizeArr: Array<String>
    /**
     * A 0-based index into productSizeArr. It starts at the first entry and is changed either by
     * setSelectedProductSizePosition or by the picker.
     */
    private var selectedProductSizePosition: Int = 0

    // Picker values are 1-based, the stored position is 0-based
    private val productSizePickerChangeListener =
        NumberPicker.OnValueChangeListener { _, _, newVal
            ->
            selectedProductSizePosition = newVal - 1
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.choose_size_dialog, container, false)

        setupButtons(layout)
        setupNumberPicker(layout, productSizeArr)

        return layout
    }

    /**
     * The dialog and its window exist by now, so the window can be sized to full width and content
     * height. Turning off cancelable stops back presses and outside taps from closing it.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        dialog?.setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = super.onCreateDialog(savedInstanceState)

        // The transparent background lets only the layout's own shape show, and the bottom gravity
        // anchors it to the screen edge.
        result.window?.setWindowAnimations(R.style.DialogAnimation)
        result.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        result.window?.setGravity(Gravity.BOTTOM)

        return result
    }

    private fun setupButtons(layout: View) {
        layout.findViewById<TextView>(R.id.choose_size_dialog_cancelButton).setOnClickListener { listener.onCancelBtnClick() }
        // Only reports the index and does not dismiss, so closing the dialog is left to the
        // listener.
        layout.findViewById<TextView>(R.id.choose_size_dialog_chooseButton).setOnClickListener { listener.onChooseBtnClick(getSelectedProductSizePosition()) }
    }

    fun populateProductSizeArr(values: Array<String>) {
        // An empty array is ignored and any earlier labels are kept. The copy keeps later edits to
        // the caller's array away from the picker.
        if (values.isNotEmpty()) productSizeArr = values.copyOf()
    }

    fun setSelectedProductSizePosition(selectedPosition: Int) {
        // Negative indexes are ignored, and there is no upper bound here. An index past the last
        // label is left for the picker to clamp when it is shown.
        if (selectedPosition >= 0)
            selectedProductSizePosition = selectedPosition
    }

    private fun setupNumberPicker(layout: View, productSize_Arr: Array<String>?) {
        layout.findViewById<MaterialNumberPicker>(R.id.choose_size_dialog_body_MaterialNumberPicker).let {
            if (!productSize_Arr.isNullOrEmpty()) {
                // With the 1-based picker values, three labels give values 1 to 3, and a stored
                // index of 2 is shown as value 3.
                it.maxValue = productSize_Arr.size
                it.displayedValues = productSize_Arr
            }
            // Set once the range holds every size, or the picker would clamp it to its old maximum.
            it.value = selectedProductSizePosition + 1

            it.setOnValueChangedListener(productSizePickerChangeListener)
        }
    }

    private fun getSelectedProductSizePosition(): Int {
        return selectedProductSizePosition
    }

    override fun setListener(listener: BaseDialogListener) {
        this.listener = listener as ChooseSizeDialogListener
    }
}
