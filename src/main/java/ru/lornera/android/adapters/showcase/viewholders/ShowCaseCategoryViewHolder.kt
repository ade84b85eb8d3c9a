/*
 * Hosts a nested list of categories. Bind builds a ShowCaseCategoryAdapter from the category lists
 * and listener given at construction, then attaches it to the inner RecyclerView.
 */
package ru.lornera.android.adapters.showcase.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.showcase.ShowCaseCategoryAdapter
import ru.lornera.android.domain.models.categories.CategoriesResult

class ShowCaseCategoryViewHolder(
    itemView: View,
    private val categories: List<List<CategoriesResult.Category>>,
    private val categoryClickListener: CategoryClickListener,
) : RecyclerView.ViewHolder(itemView) {

    fun bind() {

        // A new adapter is created on every bind. It always shows the list this holder was
        // constructed with.
        val showCaseCategoryAdapter = ShowCaseCategoryAdapter(
            categories,
            categoryClickListener
        )
        val categoryListView = itemView.findViewById<RecyclerView>(R.id.showcase_category_List)
        // Tells the inner list that its own size does not depend on the adapter's contents, so
        // item changes need not re-measure it.
        categoryListView.setHasFixedSize(true)
        categoryListView.adapter = showCaseCategoryAdapter
    }
}
