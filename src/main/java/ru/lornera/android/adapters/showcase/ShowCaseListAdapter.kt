/*
 * Builds a showcase screen as one RecyclerView whose row order and row kinds come from itemList.
 * Each entry's id serves as the view type, which picks the holder in onCreateViewHolder and the
 * bind branch in onBindViewHolder. Category, collection and banner holders are handed shared data
 * containers when they are created. Product rows instead pull two items at a time from productList
 * by translating the screen position. update() refills every container in place and must run
 * before any product row binds, because it sets the country those rows need.
 */
package ru.lornera.android.adapters.showcase

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.common.interfaces.StreamClickListener
import ru.lornera.android.adapters.common.viewholders.EmptyViewHolder
import ru.lornera.android.adapters.common.viewholders.ProductViewHolder
import ru.lornera.android.adapters.common.viewholders.SearchBarViewHolder
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.adapters.showcase.interfaces.CatalogClickListener
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.adapters.showcase.interfaces.DiscountsClickListener
import ru.lornera.android.adapters.showcase.viewholders.ButtonViewHolder
import ru.lornera.android.adapters.showcase.viewholders.CategoryTitleViewHolder
import ru.lornera.android.adapters.showcase.viewholders.CollectionTitleViewHolder
import ru.lornera.android.adapters.showcase.viewholders.PopularProductTitleViewHolder
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseCategoryViewHolder
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseCollectionsViewHolder
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseStreamViewHolder
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseViewHolderType
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.utils.AnalyticsEvents

class ShowCaseListAdapter(
    private val itemList: MutableList<ShowCaseViewHolderType>,
    private val categoryList: MutableList<List<CategoriesResult.Category>>,
    private val collectionList: ArrayList<CollectionsResult.Collection>,
    private val productList: ArrayList<ProductResult>,
    private val videoBanners: GetVideoBannerResult,
    private val collectionClickListener: CollectionClickListener,
    private val productClickListener: ProductClickListener,
    private val productFavoriteChangeListener: ProductFavoriteChangeListener,
    private val searchClickListener: SearchClickListener,
    private val catalogClickListener: CatalogClickListener,
    private val discountsClickListener: DiscountsClickListener,
    private val categoryClickListener: CategoryClickListener,
    private val streamClickListener: StreamClickListener,
    val onLoadMoreListener: OnLoadMoreListener,
    private var preferenceStorage: PreferenceStorage,
    private val analyticsEvents: AnalyticsEvents?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var lastVisibleItem = 0
    var totalItemCount = 0
    var loading = false
    var visibleThreshold = 50

    /**
     * Set only in update(); binding a product row before that throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    private lateinit var country: CountriesResult.Country

    companion object {
        /**
         * Number of rows before the product title row, subtracted in
         * getShowCaseListProductPositionOnBind; changing the header rows in itemList means
         * changing this too.
         */
        const val HEADER_ITEM_AMOUNT = 5
        const val PRODUCT_LIST_TITLE_ITEM = 1
    }

    /**
     * The id stored in itemList is the view type, and RecyclerView passes it back to
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return itemList[position].id
    }

    /**
     * Any id without a matching branch falls through to EmptyViewHolder. Each branch inflates its
     * own layout and passes in only the listeners and data that holder needs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == ShowCaseViewHolderType.Button_Type.id) {
            val buttonView = parent.inflate(R.layout.showcase_button_list_item, false)
            ButtonViewHolder(
                buttonView,
                catalogClickListener,
                discountsClickListener
            )
        } else if (viewType == ShowCaseViewHolderType.Category_Title_Type.id) {
            val view = parent.inflate(R.layout.showcase_categories_title_list_item, false)
            CategoryTitleViewHolder(
                view,
                catalogClickListener
            )
        } else if (viewType == ShowCaseViewHolderType.Category_Type.id) {
            val view = parent.inflate(R.layout.showcase_category_list, false)
            // Receives the adapter's own categoryList instance, which update() refills in place.
            ShowCaseCategoryViewHolder(
                view,
                categoryList,
                categoryClickListener
            )
        } else if (viewType == ShowCaseViewHolderType.Collection_Title_Type.id) {
            val view = parent.inflate(R.layout.showcase_collections_title_list_item, false)
            CollectionTitleViewHolder(
                view,
                collectionClickListener
            )
        } else if (viewType == ShowCaseViewHolderType.Collection_Type.id) {
            val view = parent.inflate(R.layout.showcase_collection_list, false)
            // Receives the adapter's own collectionList instance, which update() refills in place.
            ShowCaseCollectionsViewHolder(
                view,
                collectionList,
                collectionClickListener
            )
        } else if (viewType == ShowCaseViewHolderType.PopularProduct_Title_Type.id) {
            val view = parent.inflate(R.layout.showcase_product_title_list_item, false)
            PopularProductTitleViewHolder(
                view
            )
        } else if (viewType == ShowCaseViewHolderType.PopularProduct_Type.id) {
            val view = parent.inflate(R.layout.showcase_product_list_item, false)
            // One holder serves a row of two products; preferenceStorage is passed through to it.
            ProductViewHolder(
                view,
                productClickListener,
                productFavoriteChangeListener,
                preferenceStorage
            )
        } else if (viewType == ShowCaseViewHolderType.SearchBar_Type.id) {
            val searchView = parent.inflate(R.layout.search_block, false)
            SearchBarViewHolder(
                searchView,
                searchClickListener,
                analyticsEvents
            )
        } else if (viewType == ShowCaseViewHolderType.Stream_Type.id) {
            val view = parent.inflate(R.layout.showcase_stream_block, false)
            ShowCaseStreamViewHolder(
                view,
                videoBanners,
                streamClickListener
            )
        } else {
            val emptyView = parent.inflate(R.layout.empty_block, false)
            EmptyViewHolder(
                emptyView
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is read from itemList again rather than from holder.itemViewType. The casts
        // below therefore hold only while itemList is unchanged since this holder was created for
        // the position. Every change to itemList in this class is followed by
        // notifyDataSetChanged, which keeps the two in step.
        val itemType = itemList[position].id
        if (itemType == ShowCaseViewHolderType.Button_Type.id) {
            (holder as ButtonViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.Category_Title_Type.id) {
            (holder as CategoryTitleViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.Category_Type.id) {
            (holder as ShowCaseCategoryViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.Collection_Title_Type.id) {
            (holder as CollectionTitleViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.Collection_Type.id) {
            (holder as ShowCaseCollectionsViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.PopularProduct_Title_Type.id) {
            (holder as PopularProductTitleViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.PopularProduct_Type.id) {
            // With no products loaded, the row is left as it was created or last bound.
            if (productList.isNotEmpty()) {
                val productPosition = getShowCaseListProductPositionOnBind(position)
                val products = arrayListOf<ProductResult>()
                // Left slot: position 6 with the constants 5 and 1 gives product 0.
                products.add(productList[productPosition])

                // The right slot is filled only when a next product exists; with 5 products, the
                // row that maps to index 4 gets one item.
                if (productList.size > productPosition + 1) {
                    products.add(productList[productPosition + 1])
                }

                (holder as ProductViewHolder).itemView.findViewById<ImageView>(R.id.showcase_product_list_item_leftBlock_ImageView)
                    .apply {
                        // Both images are blanked and hidden before bind, so a recycled holder
                        // does not show pictures from the row it displayed before.
                        setImageResource(android.R.color.transparent)
                        visibility = View.INVISIBLE
                    }

                holder.itemView.findViewById<ImageView>(R.id.showcase_product_list_item_rightBlock_ImageView)
                    .apply {
                        setImageResource(android.R.color.transparent)
                        visibility = View.INVISIBLE
                    }

                holder.bind(products, country)
            }
        } else if (itemType == ShowCaseViewHolderType.SearchBar_Type.id) {
            (holder as SearchBarViewHolder).bind()
        } else if (itemType == ShowCaseViewHolderType.Stream_Type.id) {
            (holder as ShowCaseStreamViewHolder).bind()
        } else {
            (holder as EmptyViewHolder).bind()
        }
    }

    override fun getItemCount() = itemList.size

    /**
     * Empties the rows, collections and products, then redraws; categoryList and videoBanners keep
     * their contents until the next update().
     */
    fun clear() {
        itemList.clear()
        collectionList.clear()
        productList.clear()
        notifyDataSetChanged()
    }

    fun update(
        items: List<ShowCaseViewHolderType>,
        categoryList: List<List<CategoriesResult.Category>>,
        collections: ArrayList<CollectionsResult.Collection>,
        products: List<ProductResult>,
        country: CountriesResult.Country,
        videoBanners: GetVideoBannerResult
    ) {
        // Each container is cleared and refilled rather than replaced, because the same instances
        // were handed to holders that already exist. The parameters shadow the fields, hence the
        // this. prefixes.
        this.itemList.clear()
        this.itemList.addAll(items)

        this.categoryList.clear()
        this.categoryList.addAll(categoryList)

        this.collectionList.clear()
        this.collectionList.addAll(collections)

        this.productList.clear()
        this.productList.addAll(products)

        // This must be set before any product row binds; the notifyDataSetChanged call below is
        // what triggers those binds.
        this.country = country

        this.videoBanners.clear()
        this.videoBanners.addAll(videoBanners)

        // A single full redraw runs after all containers are refilled, so no row is bound against
        // partly updated data.
        notifyDataSetChanged()
    }

    /**
     * Changes the first product whose id matches and does nothing when none matches. No notify
     * call is made here, so the change shows only when that row is next bound.
     */
    fun updateProductFavoriteState(productId: String, isFavourite: Boolean) {
        productList.firstOrNull { it.id == productId }.apply {
            this?.isFavourite = isFavourite
        }
    }

    //положение на экране не совпадает с позицией в источнике данных: каждая строка показывает два товара
    private fun getShowCaseListProductPositionOnBind(position: Int): Int {
        // Example: position 6 gives (6-5-1)*2 = 0, so products 0 and 1; position 7 gives 2, so
        // products 2 and 3. Positions below 6 would give a negative index.
        return (position - HEADER_ITEM_AMOUNT - PRODUCT_LIST_TITLE_ITEM) * 2
    }
}
