/*
 * Shows a list of category groups in a RecyclerView, one row for each inner list. Every row uses
 * the same holder, so viewType is never consulted. Each holder gets the shared click listener when
 * it is created and its group of categories when it is bound.
 */
package ru.lornera.android.adapters.showcase

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseCategoryItemViewHolder
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.extensions.inflate

class ShowCaseCategoryAdapter(
    private val categoryList: List<List<CategoriesResult.Category>>,
    private val categoryClickListener: CategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShowCaseCategoryItemViewHolder(
            parent.inflate(R.layout.showcase_category_list_item, false),
            categoryClickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryItemViewHolder = (holder as ShowCaseCategoryItemViewHolder)
        val categoryGroup = categoryList[position]
        // The flag is true only for the final row; with 3 groups, only position 2 gets true.
        categoryItemViewHolder.bind(categoryGroup, position == itemCount - 1)
    }

    override fun getItemCount() = categoryList.size
}
