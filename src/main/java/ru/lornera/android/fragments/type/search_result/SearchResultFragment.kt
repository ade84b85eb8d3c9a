/*
 * Shows a paged product list for a collection, category, search string or country, opening further
 * search and product detail screens in the same container. The caller must call init before the
 * fragment is added, because init fills the view model's inputs. In onViewCreated, setting curPage
 * to 1 starts loading through the curPage observer: it calls search() when a search string exists
 * and getProducts() otherwise. Results come back through the product list LiveData into
 * updateList. Scrolling near the end raises curPage again, and the adapter's loading flag keeps
 * that to one page at a time until a result or error clears it. Favourite changes travel through
 * the screen manager's notifier, and compositeDisposable holds those subscriptions until the view
 * is destroyed.
 */
package ru.lornera.android.fragments.type.search_result

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.filter.interfaces.ChangeFilterParamValuesFinishListener
import ru.lornera.android.adapters.search_result.SearchResultListAdapter
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.adapters.search_result.viewholders.SearchResultViewHolderType
import ru.lornera.android.adapters.sort.interfaces.ChangeSortParamValuesFinishListener
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.SearchResultViewModel

class SearchResultFragment : BaseFragment(),
    ChangeFilterParamValuesFinishListener,
    ChangeSortParamValuesFinishListener,
    ProductClickListener,
    ProductFavoriteChangeListener,
    SearchClickListener,
    OnLoadMoreListener {
    override fun getLayoutId(): Int =
        R.layout.search_result_fragment
    /**
     * Created in setupList. Every observer, and the favourite notifier, writes to it, so setupList
     * must run before them.
     */
    lateinit var searchResultListAdapter: SearchResultListAdapter

    private val viewModel: SearchResultViewModel by inject()

    /**
     * Taken from the activity in setupScreenManager. It stays null if that activity has none, and
     * then navigation and favourite notifications do nothing.
     */
    private var screenManager: ScreenManager? = null
    /**
     * Holds the favourite notifier subscription and the one-shot favourite notifications. It is
     * cleared in onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The container where this screen sits. Product details and new searches are added to the same
     * container.
     */
    private var containerViewId: Int = 0
    private var collection: CollectionsResult.Collection? = null
    private var category: CategoriesResult.Category? = null
    private var searchString: String = ""
    private var country: CountriesResult.Country? = null
    /**
     * When true, closing the screen also posts a "SEARCH_CLOSE" fragment result.
     */
    private var fromBroadcast: Boolean = false
    /**
     * A single observer shared with the screen manager's notifier. onNext marks the matching
     * product id as favourite or not in the adapter, and errors and completion are ignored.
     */
    private val productFavoriteChangeNotifierObserver =
        object : DisposableObserver<ProductResult>() {
            override fun onComplete() {
            }

            override fun onNext(product: ProductResult) {
                searchResultListAdapter.updateProductFavoriteState(
                    product.id,
                    product.isFavourite,
                )
            }

            override fun onError(e: Throwable) {
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen manager must be set before setupNotifiers, which subscribes to it.
        setupScreenManager()
        setupToolbar()
        // setupList creates the adapter that the observers registered below rely on.
        setupList()
        setupBottomNavBar()
        setupNotifiers()

        viewModel.init()
        viewModel.getProductListResult().observe(
            viewLifecycleOwner,
            Observer { it ->
                val country = viewModel.country.value
                if (country != null) {
                    val products_list = it.values.toMutableList()
                    updateList(
                        products = products_list,
                        country = country,
                    )
                    // Clearing the flag lets the scroll listener request the next page.
                    searchResultListAdapter.loading = false
                }
                hideProgressBar()
            },
        )
        viewModel.getProductListError().observe(
            viewLifecycleOwner,
            Observer {
                hideProgressBar()
                // A failed page re-arms the load-more check too, so scrolling asks again.
                searchResultListAdapter.loading = false
            },
        )
        viewModel.curPage.observe(
            viewLifecycleOwner,
            Observer {
                // Refreshes the sort button label from whichever sort option is checked, each time
                // the page changes.
                viewModel.sortParams.value?.firstOrNull { it.isChecked }?.sortType?.displayLabelSearch
                    ?.let { requireView().findViewById<TextView>(R.id.search_result_filter_panel_sortButton_TextView).setText(it) }
                // Only the first page shows the full-screen progress bar. Later pages load while
                // the list stays visible.
                if (it == 1) {
                    showProgressBar()
                }
                // searchStartedEvent is logged for every page of a search, including pages loaded
                // by scrolling. For example, curPage going 1, 2, 3 logs it three times.
                if (!TextUtils.isEmpty(searchString)) {
                    getBaseActivity()?.analyticsEvents?.searchStartedEvent(searchString)
                    viewModel.search()
                } else {
                    viewModel.getProducts()
                }
            },
        )
        viewModel.country.observe(
            viewLifecycleOwner,
            Observer {
                if (it != null) {
                    searchResultListAdapter.updateCountry(it)
                }
            },
        )

        // Starting at page 1 triggers the first load through the curPage observer above.
        viewModel.curPage.value = 1
        showProgressBar()

        // The scroll-up button starts hidden, and the scroll listener in setupList shows it.
        requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility =
            View.INVISIBLE

        viewModel.showFiltersAndSort.observe(
            viewLifecycleOwner,
            Observer {
                // GONE, not INVISIBLE, so the filter panel takes no space when hidden.
                requireView().findViewById<ConstraintLayout>(R.id.search_result_filter_panel).visibility =
                    if (it) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            },
        )
        val searchImage = requireView().findViewById<AppCompatImageView>(R.id.img_search)
        // These listeners replace the identical ones set in setupToolbar.
        searchImage.setOnClickListener {
            onSearchClickListener(
                requireView().findViewById<EditText>(R.id.txt_search).text.toString(),
            )
        }
        requireView().findViewById<EditText>(R.id.txt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action opens a new search. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val input_text = requireView().findViewById<EditText>(R.id.txt_search).text.toString()
                    onSearchClickListener(input_text)
                    return true
                } else {
                    return false
                }
            }
        })
        requireView().findViewById<FrameLayout>(R.id.btn_share).visibility = View.GONE
    }

    /**
     * Must be called before the fragment is shown. It stores the arguments locally and copies the
     * search inputs into the view model, which the first load reads. Either collection or category
     * may be null, and an empty searchString means products are listed rather than searched.
     */
    fun init(
        containerViewId: Int,
        collection: CollectionsResult.Collection?,
        category: CategoriesResult.Category?,
        searchString: String,
        country: CountriesResult.Country,
        fromBroadcast: Boolean = false,
    ) {
        this.containerViewId = containerViewId
        this.collection = collection
        this.category = category
        this.searchString = searchString
        this.country = country
        this.fromBroadcast = fromBroadcast

        viewModel.collection.value = collection
        viewModel.category.value = category
        viewModel.searchString.value = searchString
        viewModel.country.value = country
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    /**
     * Wires the back button, hides share and adds a 24 dp end margin to the search field. The
     * margin is skipped when there is no context.
     */
    fun setupToolbar() {
        requireView().findViewById<FrameLayout>(R.id.btn_back)
            .setOnClickListener { goBack() }
        requireView().findViewById<FrameLayout>(R.id.btn_share).visibility = View.GONE
        val inputText = requireView().findViewById<EditText>(R.id.txt_search)
        val params = (inputText.layoutParams as ConstraintLayout.LayoutParams)
        context?.let { params.marginEnd = convertDpToPx(it, 24f).toInt() }
        inputText.layoutParams = params

        val searchImage = requireView().findViewById<AppCompatImageView>(R.id.img_search)
        searchImage.setOnClickListener {
            onSearchClickListener(
                requireView().findViewById<EditText>(R.id.txt_search).text.toString(),
            )
        }
        requireView().findViewById<EditText>(R.id.txt_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val input_text = requireView().findViewById<EditText>(R.id.txt_search).text.toString()
                    onSearchClickListener(input_text)
                    return true
                } else {
                    return false
                }
            }
        })
    }

    /**
     * Always handles back itself by closing this screen, and returns true.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    /**
     * Removes this fragment from its container. When fromBroadcast is set, it also sends an empty
     * "SEARCH_CLOSE" result that a listener registered on the fragment manager can react to.
     */
    private fun goBack() {
        screenManager?.removeFragment(this@SearchResultFragment, this.containerViewId)
        if (fromBroadcast) {
            setFragmentResult("SEARCH_CLOSE", bundleOf())
        }
    }

    /**
     * Called from updateList with whether the last page had products. The click handlers capture
     * that value until the next update.
     */
    private fun setupButtons(isAnyData: Boolean) {
        setupFilterButton(isAnyData)
        setupSortButton(isAnyData)
    }

    /**
     * With data, the label is black and a tap opens FilterBottomFragment. Without data, it uses
     * search_text_color and taps do nothing.
     */
    private fun setupFilterButton(isAnyData: Boolean) {
        requireView().findViewById<TextView>(R.id.search_result_filter_panel_filterButton_TextView).setTextColor(
            getColor(
                if (isAnyData) R.color.black else R.color.search_text_color,
            ),
        )
        requireView().findViewById<ConstraintLayout>(R.id.search_result_filter_panel_filterButton)
            .setOnClickListener {
                if (isAnyData) {
                    activity?.let {
                        // The filter sheet opens only after the view model has loaded filter
                        // parameters.
                        if (viewModel.filterParams.value != null) {
                            val filterBottomFragment =
                                FilterBottomFragment.newInstance(
                                    this,
                                    getBaseActivity(),
                                    viewModel,
                                )
                            filterBottomFragment.show(
                                it.supportFragmentManager,
                                "filterFragment",
                            )
                        }
                    }
                }
            }
    }

    /**
     * Works like the filter button, but opens SortBottomFragment with the current sort options and
     * this fragment as the listener for the result.
     */
    private fun setupSortButton(isAnyData: Boolean) {
        requireView().findViewById<TextView>(R.id.search_result_filter_panel_sortButton_TextView)
            .setTextColor(
                getColor(
                    if (isAnyData) R.color.black else R.color.search_text_color,
                ),
            )
        requireView().findViewById<ConstraintLayout>(R.id.search_result_filter_panel_sortButton)
            .setOnClickListener {
                if (isAnyData) {
                    activity?.let { act ->
                        viewModel.sortParams.value?.let {
                            val sortBottomFragment =
                                SortBottomFragment.newInstance(
                                    it,
                                    this,
                                )
                            sortBottomFragment.show(act.supportFragmentManager, "sortFragment")
                        }
                    }
                }
            }
    }

    /**
     * Requires the host activity to be MainActivity, because the cast throws otherwise.
     */
    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    /**
     * Clears subscriptions before super so favourite notifications stop reaching the adapter of a
     * destroyed view.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        hideProgressBar()
        super.onDestroyView()
    }

    /**
     * Builds the adapter with empty data and this fragment as its listeners. It also attaches the
     * scroll listener that drives paging and the scroll-up button.
     */
    private fun setupList() {
        val adapterDataList = mutableListOf<SearchResultViewHolderType>()
        searchResultListAdapter =
            SearchResultListAdapter(
                adapterDataList,
                mutableListOf(),
                this@SearchResultFragment,
                this@SearchResultFragment,
                this@SearchResultFragment,
                this@SearchResultFragment,
                viewModel.preferenceStorage,
                getBaseActivity()?.analyticsEvents,
            )
        val list = requireView().findViewById<RecyclerView>(R.id.search_result_List)
        list.adapter = searchResultListAdapter
        list.setHasFixedSize(true)
        list.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val adapter = list.adapter as SearchResultListAdapter
                    adapter.totalItemCount = layoutManager.itemCount
                    adapter.lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Requests the next page when no load is pending and the last visible row is
                    // within visibleThreshold of the end. For example, with 10 rows, last visible
                    // index 7 and a threshold of 3, 10 <= 10 loads. The dy check skips layout
                    // passes that report no scroll.
                    if (!adapter.loading &&
                        adapter.totalItemCount <= (adapter.lastVisibleItem + adapter.visibleThreshold) &&
                        dy != 0
                    ) {
                        adapter.onLoadMoreListener.onLoadMore()
                        // Set right after requesting so further scroll events do not request the
                        // same page again.
                        adapter.loading = true
                    }
                    // Shows the scroll-up button when scrolling down past row index 8. Scrolling
                    // up hides it again once the first visible row is before index 8.
                    if (requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility != View.VISIBLE &&
                        dy > 0 &&
                        adapter.lastVisibleItem > 8
                    ) {
                        requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility =
                            View.VISIBLE
                    } else if (requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility == View.VISIBLE &&
                        dy < 0
                    ) {
                        if (layoutManager.findFirstVisibleItemPosition() <
                            8
                        ) {
                            requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility =
                                View.INVISIBLE
                        }
                    }
                }
            },
        )
        list.setItemViewCacheSize(-1)
        list.setRecycledViewPool(RecyclerView.RecycledViewPool())

        requireView().findViewById<ConstraintLayout>(R.id.view_no_data_found).visibility =
            View.GONE
        // The return button in the empty-results view closes the screen, as back does.
        requireView().findViewById<AppCompatButton>(R.id.btn_return).setOnClickListener {
            goBack()
        }
        // Scrolls smoothly to the top and hides the button at once instead of waiting for the
        // scroll listener.
        requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.search_result_List)
                .smoothScrollToPosition(0)
            requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility =
                View.INVISIBLE
        }
    }

    /**
     * Rebuilds the adapter from the full product list the view model returns, then updates the
     * buttons and hides the progress bar.
     */
    private fun updateList(
        products: List<ProductResult>,
        country: CountriesResult.Country,
    ) {
        val viewHolderTypes = mutableListOf<SearchResultViewHolderType>()
        val productsList = products.toMutableList()
        // one product row for every two products
        var i = 0
        // Each row holds two products, so the row count rounds up. For example, 5 products give
        // rows at i = 0, 2 and 4, which makes 3 rows, and 0 products give no rows.
        while (i < productsList.count()) {
            viewHolderTypes.add(SearchResultViewHolderType.ProductType)
            i += 2
        }
        searchResultListAdapter.update(viewHolderTypes, productsList, country)
        setupButtons(productsList.isNotEmpty())
        hideProgressBar()
    }

    /**
     * Passes the filter sheet's outcome to the view model, which decides whether to reload.
     */
    override fun onFilterParamValueChangeFinish(
        hasChanges: Boolean,
        filterParamsValuesDiscarded: Boolean,
        filterParamsValuesReturnedToDefaults: Boolean,
    ) {
        viewModel.onFilterParamValueChangeFinish(
            hasChanges,
            filterParamsValuesDiscarded,
            filterParamsValuesReturnedToDefaults,
        )
    }

    /**
     * Opens the product details in the same container. searchedProductClickEvent is logged only
     * when this screen shows a search, not a plain listing.
     */
    override fun onProductClick(
        productId: String,
        productName: String,
        productUrl: String,
        fromRecommended: Boolean,
    ) {
        val fragment = ProductDetailsFragment()
        fragment.init(
            containerViewId,
            productId,
            productName,
            productUrl,
        )
        screenManager?.addFragment(containerViewId, fragment)
        if (!searchString.isBlank()) {
            getBaseActivity()?.analyticsEvents?.searchedProductClickEvent(productId)
        }
    }

    /**
     * Emits once and handles the value on the main thread. There it notifies the screen manager,
     * which feeds productFavoriteChangeNotifier, and logs favoritesAddEvent or
     * productInfoClickEvent depending on the new state.
     */
    override fun onProductFavoriteChanged(product: ProductResult) {
        val disposable =
            Observable.create<Boolean> { emitter -> emitter.onNext(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    screenManager?.notifyProductFavoriteChanged(product)
                    if (product.isFavourite) {
                        getBaseActivity()?.analyticsEvents?.favoritesAddEvent(product.id)
                    } else {
                        getBaseActivity()?.analyticsEvents?.productInfoClickEvent(
                            product.id,
                        )
                    }
                }
        compositeDisposable.add(disposable)
    }

    private fun setupNotifiers() {
        setupProductFavoriteChangeNotifier()
    }

    /**
     * Subscribes the shared observer on the main thread so adapter updates run on the UI thread.
     * If there is no screen manager, nothing is subscribed.
     */
    private fun setupProductFavoriteChangeNotifier() {
        screenManager?.let {
            val disposable =
                it.productFavoriteChangeNotifier
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(productFavoriteChangeNotifierObserver)
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Sort changes reach the view model and analytics only when the sheet reports a change. The
     * logged name is the checked option, or "UNKNOWN" when none is checked.
     */
    override fun onSortParamValueChangeFinish(hasChanges: Boolean) {
        if (hasChanges) {
            viewModel.onSortParamValueChangeFinish()
            getBaseActivity()?.analyticsEvents?.sortEvent(
                viewModel.sortParams.value?.firstOrNull { it.isChecked }?.sortType?.name ?: "UNKNOWN",
            )
        }
    }

    /**
     * Opens a new SearchResultFragment on top of this one for the typed text, with no collection
     * or category and the same country. The view model's country must be set, because the !!
     * throws otherwise. An empty text makes the new screen list products instead of searching.
     */
    override fun onSearchClickListener(value: String) {
        getBaseActivity()?.hideSoftKeyboard(getBaseActivity()!!)
        val fragment = SearchResultFragment()
        fragment.init(
            this.containerViewId,
            null,
            null,
            value,
            this.viewModel.country.value!!,
        )
        screenManager?.addFragment(this.containerViewId, fragment)
    }

    /**
     * Advances curPage, for example from 2 to 3, and the curPage observer then fetches that page.
     * When curPage is null, nothing is loaded.
     */
    override fun onLoadMore() {
        if (viewModel.curPage.value != null) {
            viewModel.curPage.value = viewModel.curPage.value!!.plus(1)
        }
    }

    /**
     * Refreshes the currency each time the screen becomes visible again after being hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            viewModel.fetchCurrency()
        }
        super.onHiddenChanged(hidden)
    }
}
