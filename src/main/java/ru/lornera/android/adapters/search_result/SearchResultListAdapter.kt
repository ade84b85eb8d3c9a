/*
 * Drives a search-result RecyclerView made of a search bar row, product rows that each show two
 * products, and empty rows. item_List gives the row kind at each position. product_List holds the
 * flat product data, which product rows read at position*2. The lateinit country is passed to
 * every product row, so update or updateCountry must run before any product row binds. clear,
 * updateCountry and updateProductFavoriteState later change the shared lists or the country.
 */
package ru.lornera.android.adapters.search_result

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.common.viewholders.EmptyViewHolder
import ru.lornera.android.adapters.common.viewholders.ProductViewHolder
import ru.lornera.android.adapters.common.viewholders.SearchBarViewHolder
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.adapters.search_result.viewholders.SearchResultViewHolderType
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.utils.AnalyticsEvents

class SearchResultListAdapter(
    private val item_List: MutableList<SearchResultViewHolderType>,
    private val product_List: MutableList<ProductResult>,
    private val productClick_Listener: ProductClickListener,
    private val product_Favorite_Change_Listener: ProductFavoriteChangeListener,
    private val searchClickListener: SearchClickListener?,
    val onLoadMoreListener: OnLoadMoreListener,
    private var preferenceStorage: PreferenceStorage,
    private val analyticsEvents: AnalyticsEvents?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var visibleThreshold = 50
    var lastVisibleItem = 0
    var totalItemCount = 0
    var loading = false

    /**
     * Set only by update or updateCountry; binding a product row before either runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var country: CountriesResult.Country

    override fun getItemViewType(position: Int): Int {
        return item_List[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == SearchResultViewHolderType.ProductType.id) {
            val view = get_ItemView(parent, R.layout.showcase_product_list_item)
            ProductViewHolder(
                view,
                productClick_Listener,
                product_Favorite_Change_Listener,
                preferenceStorage
            )
        } else if (viewType == SearchResultViewHolderType.SearchBarType.id) {
            val view = get_ItemView(parent, R.layout.search_block)
            // searchClickListener and analyticsEvents are nullable and are passed through as they
            // are.
            SearchBarViewHolder(view, searchClickListener, analyticsEvents)
        } else {
            val view = get_ItemView(parent, R.layout.empty_block)
            EmptyViewHolder(view)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (item_List[position].id == SearchResultViewHolderType.ProductType.id) {
            // With no products the product holder is left unbound.
            if (product_List.isNotEmpty()) {
                // each row shows two products side by side
                val index = position * 2
                val products = arrayListOf<ProductResult>()
                products.add(product_List[index])
                // The second product is added only if it exists, so an odd-sized list ends with a
                // one-product row.
                if (product_List.size > (index + 1)) {
                    products.add(product_List[index + 1])
                }
                (holder as ProductViewHolder).bind(products, country)
            }
        } else if (item_List[position].id == SearchResultViewHolderType.SearchBarType.id) {
            (holder as SearchBarViewHolder).bind()
        } else (holder as EmptyViewHolder).bind()
    }

    override fun getItemCount(): Int = item_List.size

    private fun get_ItemView(parent: ViewGroup, layout_ResId: Int): View =
        parent.inflate(layout_ResId, false)

    /**
     * Leaves country as it is, so a later updateCountry alone can still bind product rows once
     * items return.
     */
    fun clear() {
        item_List.clear()
        product_List.clear()
        notifyDataSetChanged()
    }

    fun update(
        items: List<SearchResultViewHolderType>,
        products: List<ProductResult>,
        country: CountriesResult.Country
    ) {
        item_List.clear()
        item_List.addAll(items)
        product_List.clear()
        product_List.addAll(products)
        // Assigned before notifyDataSetChanged so that the rebinding rows receive the new country.
        this.country = country
        notifyDataSetChanged()
    }

    fun updateCountry(country: CountriesResult.Country) {
        this.country = country
        // A full redraw is used because every product row receives the country in bind.
        notifyDataSetChanged()
    }

    /**
     * Sets the flag in place on the first product with that id; an unknown id changes nothing. No
     * notify call is made, so rows show the new state only when they next bind.
     */
    fun updateProductFavoriteState(productId: String, isFavorite: Boolean) {
        product_List.firstOrNull { productResult ->
            productResult.id == productId
        }?.let { product ->
            product.isFavourite = isFavorite
        }
    }

}
