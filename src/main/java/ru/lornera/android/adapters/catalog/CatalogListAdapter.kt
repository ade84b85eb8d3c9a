/*
 * Catalog screen list whose rows are described by `item_List`, one `CatalogViewHolderType` per
 * row. The enum id serves as the view type. `onCreateViewHolder` inflates the matching layout and
 * holder, and `onBindViewHolder` fills it by type. Category rows take their data from
 * `categoryList`, where each entry is one row of categories. That list is indexed by adapter
 * position minus `HEADER_ITEMS_AMOUNT`, which relies on exactly one row preceding the categories.
 * `update` refills both lists in place and redraws the whole list.
 */
package ru.lornera.android.adapters.catalog

import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.catalog.viewholders.CatalogViewHolderType
import ru.lornera.android.adapters.catalog.viewholders.CategoryTitleViewHolder
import ru.lornera.android.adapters.catalog.viewholders.CategoryViewHolder
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.common.viewholders.EmptyViewHolder
import ru.lornera.android.adapters.common.viewholders.SearchBarViewHolder
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.extensions.inflate
import ru.lornera.android.utils.AnalyticsEvents

class CatalogListAdapter(
    private val item_List: MutableList<CatalogViewHolderType>,
    private val categoryList: MutableList<List<CategoriesResult.Category>>,
    private val categoryClickListener: CategoryClickListener,
    private val searchClickListener: SearchClickListener,
    private val analyticsEvents: AnalyticsEvents?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the enum id, so `UNDEFINED_TYPE` yields -1 and ends up in the empty block branch.
     */
    override fun getItemViewType(position: Int): Int = item_List[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == CatalogViewHolderType.CATEGORY_TYPE.id) {
            view = getItemView(parent, R.layout.catalog_category_list_item)
            CategoryViewHolder(view, categoryClickListener)
        } else if (viewType == CatalogViewHolderType.SEARCHBAR_TYPE.id) {
            view = getItemView(parent, R.layout.search_block)
            SearchBarViewHolder(view, searchClickListener, analyticsEvents)
        } else if (viewType == CatalogViewHolderType.TITLE_TYPE.id){
            view = getItemView(parent, R.layout.catalog_category_list_item_title)
            CategoryTitleViewHolder(view)
        } else {
            view = getItemView(parent, R.layout.empty_block)
            EmptyViewHolder(view)
        }
    }

    private fun getItemView(parent: ViewGroup, @LayoutRes layoutRes: Int): View {
        return parent.inflate(layoutRes, false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val id = item_List[position].id
        if (id == CatalogViewHolderType.CATEGORY_TYPE.id){
            // With no categories loaded the holder is left unbound and keeps whatever it last
            // showed.
            if (categoryList.isNotEmpty()) {
                // With one header row, adapter position 3 reads `categoryList[2]`.
                val group = categoryList[position - HEADER_ITEMS_AMOUNT]
                (holder as CategoryViewHolder).bind(group)
            }
        } else if (id == CatalogViewHolderType.SEARCHBAR_TYPE.id) {
            (holder as SearchBarViewHolder).bind()
        } else if (id == CatalogViewHolderType.TITLE_TYPE.id) {
            (holder as CategoryTitleViewHolder).bind()
        }
        else {
            (holder as EmptyViewHolder).bind()
        }
    }

    fun update(items: List<CatalogViewHolderType>, categories: List<List<CategoriesResult.Category>> ) {
        // Both lists are cleared and refilled rather than replaced. The list objects passed to the
        // constructor therefore hold the new contents.
        item_List.clear()
        item_List.addAll(items)
        categoryList.clear()
        categoryList.addAll(categories)
        // Rebinds every row because no finer change information is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = item_List.size

    companion object {
        /**
         * Rows placed before the first category row; it is subtracted from the position when
         * indexing `categoryList`.
         */
        const val HEADER_ITEMS_AMOUNT = 1
    }
}
