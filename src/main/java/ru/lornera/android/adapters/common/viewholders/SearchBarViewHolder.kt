package ru.lornera.android.adapters.common.viewholders

import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.utils.AnalyticsEvents

/**
 * Вьюхолдер для элемента (строки ввода текста для поиска) из recyclerView.
 *
 * @param itemView - вью поисковой строки.
 * @param searchClickListener - интерфейс нажатия на кнопку поиска.
 * @param analyticsEvents - интерфейс аналитических событий.
 */
class SearchBarViewHolder(itemView: View, private val searchClickListener: SearchClickListener?, private val analyticsEvents: AnalyticsEvents?)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Привязка вьюхолдера к строке поиска для отрисовывания.
     */
    fun bind() {
        val searchBlock = itemView.findViewById<CardView>(R.id.search_Block) // блок со строкой поиска

        // The text field is found by the platform id name "android:id/search_src_text" inside the
        // search card. If that id is absent, the lookup yields null and the cast throws.
        val searchTextView = searchBlock
            .findViewById<View>(itemView.context.resources.getIdentifier("android:id/search_src_text", null, null)) as AutoCompleteTextView //строка ввода поиска

        searchTextView.setHintTextColor(ContextCompat.getColor(searchTextView.context, R.color.search_hint_color))
        // The size is already in pixels, so COMPLEX_UNIT_PX prevents scaling it twice.
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextView.resources.getDimensionPixelSize(R.dimen.font_14sp).toFloat())

        // The analytics event fires every time the field gains focus, not just once.
        searchTextView.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus) analyticsEvents?.searchClickEvent()
        }

        // Only the search action is consumed; other actions return false and keep default
        // handling.
        searchTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchClickListener?.onSearchClickListener(searchTextView.text.toString())
                true
            } else {
                false
            }
        }
    }
}
