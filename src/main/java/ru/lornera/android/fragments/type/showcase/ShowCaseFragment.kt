/*
 * Runs the storefront screen: one scrolling list of header items, fixed category tiles,
 * collections, a stream entry and pages of popular products, with a search bar and a scroll-to-top
 * button above it. Loading runs as a chain of LiveData observers on the view model: a known
 * country fetches collections, collections fetch the video banner, the banner sets page 1, and
 * each page number fetches products, whose result rebuilds the adapter's rows. Scrolling near the
 * end raises the page number to load more, guarded by the adapter's loading flag, which product
 * results and errors clear. Clicks from the list open detail, search, catalog or country screens
 * in the showcase container through the activity's ScreenManager. Rx subscriptions share one
 * CompositeDisposable, which is cleared with each view.
 */
package ru.lornera.android.fragments.type.showcase

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.common.interfaces.StreamClickListener
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.adapters.showcase.ShowCaseListAdapter
import ru.lornera.android.adapters.showcase.interfaces.CatalogClickListener
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.adapters.showcase.interfaces.DiscountsClickListener
import ru.lornera.android.adapters.showcase.viewholders.ShowCaseViewHolderType
import ru.lornera.android.domain.models.banner.GetVideoBannerResult
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.ShowCaseViewModel

/**
 * Acts as the listener for the adapter's click and load-more callbacks and for the country
 * chooser, so list events come straight back here.
 */
class ShowCaseFragment :
    BaseFragment(),
    ChooseCountryListener,
    CollectionClickListener,
    ProductClickListener,
    ProductFavoriteChangeListener,
    SearchClickListener,
    OnLoadMoreListener,
    CatalogClickListener, DiscountsClickListener, CategoryClickListener, 
        StreamClickListener{
    
    /**
     * Resolved lazily from Koin without locking, so it should be touched from the main thread
     * only.
     */
    private val viewModel: ShowCaseViewModel by inject(mode = LazyThreadSafetyMode.NONE)
    /**
     * Created in setupList only when baseActivity is present; updateList and the favorite observer
     * read it, so they depend on setupList having run.
     */
    lateinit var showcaseListAdapter: ShowCaseListAdapter
    
    /**
     * Taken from the main activity in setupScreenManager; while it is null, every navigation and
     * notifier call made through it is skipped.
     */
    private var screenManager: ScreenManager? = null
    
    /**
     * The container that screens opened from here (details, search, collections, catalog) are
     * added to.
     */
    private val containerViewId = MainActivity_Container_Type.Showcase_Container.containerViewId
    /**
     * clear() in onDestroyView disposes the held subscriptions but, unlike dispose(), leaves the
     * container usable, so the next view can add to it again.
     */
    private val compositeDisposable = CompositeDisposable()
    
    override fun getLayoutId() = R.layout.showcase_fragment
    
    /**
     * Built anew for each subscription, once per view: the observer of an earlier view was
     * disposed with it and would take no new subscription.
     */
    private val productFavoriteChangeNotifierObserver: DisposableObserver<ProductResult>
        get() = object : DisposableObserver<ProductResult>() {
            // Pushes the new favorite flag for the product id into the adapter, so the list
            // follows the notifier.
            override fun onNext(product: ProductResult) {
                showcaseListAdapter.updateProductFavoriteState(
                    product.id,
                    product.isFavourite
                )
            }
            
            override fun onError(e: Throwable) {
            
            }
            
            override fun onComplete() {
            
            }
        }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )
        
        isRoot = true
        
        // ScreenManager is set first because the observers and the notifier subscription use it.
        // LiveData delivers only once the view has started, so setupList creates the adapter
        // before updateList can reach it.
        setupScreenManager()
        setupViewModel()
        setupToolbar()
        setupList()
        setupBottomNavBar()
        setupNotifiers()
        
        // Hidden at first; the scroll listener in setupList shows it once the list is scrolled far
        // enough down.
        val scrollUpButton = requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up)
        scrollUpButton.visibility = View.INVISIBLE
        
        // A "TRY_AGAIN" fragment result restarts loading from viewModel.init, with the progress
        // bar shown again.
        setFragmentResultListener("TRY_AGAIN") { _, _ ->
            showProgressBar()
            viewModel.init()
        }
        
        // Marks the showcase tab as selected so the bottom bar matches this screen.
        mainActivity?.findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar)?.selectedItemId =
            R.id.showcase_navigation
        
        // log display metrics
        val width = requireContext().resources.displayMetrics.widthPixels
        val xdpi = requireContext().resources.displayMetrics.xdpi
        val ydpi = requireContext().resources.displayMetrics.ydpi
        val density = requireContext().resources.displayMetrics.density
        val densityDpi = requireContext().resources.displayMetrics.densityDpi
        val scaledDensity = requireContext().resources.displayMetrics.scaledDensity
        // Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp.
        val widthDp = requireContext().resources.displayMetrics.widthPixels / requireContext().resources.displayMetrics.density
        
        LogUtils.dFile(
            "UI", "w=${width}; " +
                    "xdpi=${xdpi}; " +
                    "ydpi=${ydpi}; " +
                    "density=${density}; " +
                    "densityDpi=${densityDpi}; " +
                    "caledDensity=${scaledDensity}; " +
                    "wdp=${widthDp}"
        )
    }
    
    /**
     * Leaves screenManager null when mainActivity is null.
     */
    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }
    
    /**
     * Hides back and share, widens the search field's side margins to 24 dp, and wires both the
     * search icon and the keyboard's search key to onSearchClickListener.
     */
    private fun setupToolbar() {
        val backButton = requireView().findViewById<FrameLayout>(R.id.btn_back)
        val shareButton = requireView().findViewById<FrameLayout>(R.id.btn_share)
        
        backButton.visibility = View.GONE
        shareButton.visibility = View.GONE
        
        //margins for search bar
        val txt_search = requireView().findViewById<EditText>(R.id.txt_search)
        // The cast requires the field's parent to be a ConstraintLayout. If context is null, the
        // margins stay as they were, but the params are still reassigned.
        val layoutParams: ViewGroup.MarginLayoutParams =
            txt_search.layoutParams as ConstraintLayout.LayoutParams
        context?.let {
            layoutParams.marginStart = convertDpToPx(it, 24f).toInt()
            layoutParams.marginEnd = convertDpToPx(it, 24f).toInt()
        }
        
        txt_search.layoutParams = layoutParams
        
        //listeners
        requireView().findViewById<AppCompatImageView>(R.id.img_search).setOnClickListener {
            onSearchClickListener(requireView().findViewById<EditText>(R.id.txt_search).text.toString())
        }
        
        // Returning true only for the search action consumes it; any other action returns false
        // and keeps its default handling.
        requireView().findViewById<EditText>(R.id.txt_search).setOnEditorActionListener { v, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClickListener(v.text.toString())
                true
            } else {
                false
            }
        }
    }
    
    /**
     * Passes this fragment as the listener, so the chosen country arrives in onChooseCountry.
     */
    private fun showChooseCountryScreen() {
        screenManager?.showChooseCountryScreen(
            MainActivity_Container_Type.Showcase_Container.containerViewId,
            true,
            this
        )
    }
    
    private fun setupBottomNavBar() {
        (activity as? MainActivity)?.showBottomNavbar()
    }
    
    /**
     * Clears subscriptions before the view goes, so no callback reaches the old adapter, and hides
     * a progress bar that may still be showing.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        hideProgressBar()
        super.onDestroyView()
    }
    
    /**
     * Builds the load chain, in which each observer starts the next step: collectionsResult asks
     * for the video banner, videoBanners sets curPage to 1, and each curPage change calls
     * getProducts.
     */
    private fun setupViewModel() {
        setupObservers()
        
        showProgressBar()
        
        viewModel.init()
        
        viewModel.collectionsResult.observe(viewLifecycleOwner) {
            viewModel.getVideoBanner()
        }
        
        viewModel.videoBanners.observe(viewLifecycleOwner) {
            // Setting the value dispatches even when curPage is already 1, so paging restarts and
            // getProducts reruns for each banner result.
            viewModel.curPage.value = 1
        }
        
        // A collections failure ends the wait and shows the server error screen.
        viewModel.collectionsError.observe(viewLifecycleOwner) {
            hideProgressBar()
            screenManager?.showServerErrorScreen()
        }
        
        // Stores the page's products as a list, which hides the progress bar through its observer.
        // It then rebuilds the rows and clears loading so the scroll listener may ask for the next
        // page.
        viewModel.productListResult.observe(viewLifecycleOwner) {
            viewModel.productsSortedByPopularity.value = it.values.toMutableList()
            updateList()
            showcaseListAdapter.loading = false
        }
        
        // A page that failed to load ends the wait, and a later scroll asks for it again.
        viewModel.productListError.observe(viewLifecycleOwner) {
            hideProgressBar()
            showcaseListAdapter.loading = false
        }
        
        // Fires on each page change, whether from videoBanners or onLoadMore.
        viewModel.curPage.observe(viewLifecycleOwner) {
            viewModel.getProducts()
        }
    }
    
    /**
     * A null country means none is known yet. With an empty country list there is nothing to pick
     * from, so the server error screen shows; otherwise the user is asked to choose one.
     */
    private fun setupObservers() {
        viewModel.country.observe(viewLifecycleOwner) { country ->
            if(country != null) {
                viewModel.getCollections()
            } else {
                hideProgressBar()
                
                if(viewModel.isCountryListEmpty) {
                    screenManager?.showServerErrorScreen()
                } else {
                    showChooseCountryScreen()
                }
            }
        }
        
        viewModel.productsSortedByPopularity.observe(viewLifecycleOwner) {
            hideProgressBar()
        }
    }
    
    /**
     * Creates the adapter with empty data so the list can attach at once; updateList fills it
     * later. Without baseActivity, no adapter or scroll listener is set, but the scroll-up button
     * still gets its click handler.
     */
    private fun setupList() {
        val blankCategoriesList = arrayListOf<ShowCaseViewHolderType>()
        val blankCollectionsList = arrayListOf<CollectionsResult.Collection>()
        val blankCategories = arrayListOf<List<CategoriesResult.Category>>()
        val blankProductsList = arrayListOf<ProductResult>()
        
        baseActivity?.let { base ->
            showcaseListAdapter = ShowCaseListAdapter(
                blankCategoriesList,
                blankCategories,
                blankCollectionsList,
                blankProductsList,
                GetVideoBannerResult(),
                this,
                this,
                this,
                this,
                this,
                this,
                this,
                this,
                this,
                viewModel.preferenceStorage,
                base.analyticsEvents
            )
            
            requireView().findViewById<RecyclerView>(R.id.showcase_List).apply {
                adapter = showcaseListAdapter
                setHasFixedSize(true)
                
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(
                        recyclerView: RecyclerView,
                        dx: Int,
                        dy: Int
                    ) {
                        super.onScrolled(
                            recyclerView,
                            dx,
                            dy
                        )
                        
                        // Requires the list's layout manager to be a LinearLayoutManager; any
                        // other type makes this cast throw.
                        val mLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        
                        (adapter as ShowCaseListAdapter).apply {
                            totalItemCount = mLayoutManager.itemCount
                            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                            
                            // Loads more once the last visible position comes within
                            // visibleThreshold of the end: with 40 items and a threshold of 5,
                            // position 35 triggers it. The dy check skips the zero-delta
                            // onScrolled calls RecyclerView makes after layout. Loading stays true
                            // until a product result or error clears it, so only one page is
                            // requested at a time.
                            if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                && dy != 0
                            ) {
                                onLoadMoreListener.onLoadMore()
                                loading = true
                            }
                        }
        
                        // The show test uses the last visible position (above 8) and the hide test
                        // the first (below 8). With five rows on screen, the button appears when
                        // rows 5–9 show on the way down and stays until row 7 is at the top on the
                        // way up.
                        val scrollUpButton = requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up)
                        if(scrollUpButton.visibility != View.VISIBLE) {
                            if(dy > 0 && (adapter as ShowCaseListAdapter).lastVisibleItem > 8) {
                                scrollUpButton.visibility = View.VISIBLE
                            }
                        } else {
                            if(dy < 0) {
                                if(mLayoutManager.findFirstVisibleItemPosition() < 8) {
                                    scrollUpButton.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                })
                
                setItemViewCacheSize(-1)
                setRecycledViewPool(RecyclerView.RecycledViewPool())
            }
        }
        // Scrolls back to the top and hides the button at once, instead of waiting for the scroll
        // listener.
        requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.showcase_List).smoothScrollToPosition(0)
            requireView().findViewById<FloatingActionButton>(R.id.fab_scroll_up).visibility = View.INVISIBLE
        }
    }
    
    /**
     * Rebuilds the whole row list: header items from the view model, category title and grid,
     * collection title and row, the stream row, the popular title, then product rows. The adapter
     * gets it only when country, collections and video banners are all loaded, which makes the !!
     * reads below hold; the progress bar is hidden either way.
     */
    private fun updateList() {
        val headerItems = viewModel.getListHeaderItems()
        val categoriesList = arrayListOf<ShowCaseViewHolderType>()
        categoriesList.addAll(headerItems)
        categoriesList.add(ShowCaseViewHolderType.Category_Title_Type)
        categoriesList.add(ShowCaseViewHolderType.Category_Type)
        // Four fixed rows of two categories each, given by id, title and local icon, built here
        // rather than loaded.
        val categories = arrayListOf<List<CategoriesResult.Category>>()
        categories.add(
            listOf(
                CategoriesResult.Category(
                    218,
                    "Все украшения",
                    "",
                    icon = R.drawable.ic_catalog_all
                ),
                CategoriesResult.Category(
                    273,
                    "Luxe",
                    "",
                    icon = R.drawable.ic_catalog_luxe
                )
            )
        )
        categories.add(
            listOf(
                CategoriesResult.Category(
                    229,
                    "Серьги",
                    "",
                    icon = R.drawable.ic_earrings
                ),
                CategoriesResult.Category(
                    232,
                    "Цепи",
                    "",
                    icon = R.drawable.ic_chains
                )
            )
        )
        categories.add(
            listOf(
                CategoriesResult.Category(
                    228,
                    "Кольца",
                    "",
                    icon = R.drawable.ic_rings
                ),
                CategoriesResult.Category(
                    231,
                    "Подвески",
                    "",
                    icon = R.drawable.ic_pendants
                )
            )
        )
        categories.add(
            listOf(
                CategoriesResult.Category(
                    230,
                    "Колье",
                    "",
                    icon = R.drawable.ic_necklace
                ),
                CategoriesResult.Category(
                    233,
                    "Браслеты",
                    "",
                    icon = R.drawable.ic_bracelet
                )
            )
        )
        categoriesList.add(ShowCaseViewHolderType.Collection_Title_Type)
        categoriesList.add(ShowCaseViewHolderType.Collection_Type)
        categoriesList.add(ShowCaseViewHolderType.Stream_Type)
        categoriesList.add(ShowCaseViewHolderType.PopularProduct_Title_Type)
        
        val productsList = viewModel.getProductsPortion()
        
        if(productsList.isNotEmpty()) {
            // One product row per pair of products, rounding up: 5 products give 5 / 2 + 5 % 2 = 3
            // rows.
            for (i in 1..(productsList.size / 2 + productsList.size % 2))
                categoriesList.add(ShowCaseViewHolderType.PopularProduct_Type)
        }
        
        if (
            viewModel.country.value != null &&
            viewModel.collectionsResult.value != null &&
            viewModel.videoBanners.value != null
        ) {
            showcaseListAdapter.update(
                categoriesList,
                categories,
                viewModel.collectionsResult.value!!,
                productsList,
                viewModel.country.value!!,
                viewModel.videoBanners.value!!
            )
        }
        
        hideProgressBar()
    }
    
    /**
     * Opens product details in the showcase container; fromRecommended is not used here.
     */
    override fun onProductClick(
        productId: String,
        productName: String,
        productUrl: String,
        fromRecommended: Boolean
    ) {
        ProductDetailsFragment().apply {
            init(
                containerViewId,
                productId,
                productName,
                productUrl
            )
            // Qualified because inside apply, this is the new details fragment, which is also what
            // gets added.
            this@ShowCaseFragment.screenManager?.addFragment(
                containerViewId,
                this
            )
        }
    }
    
    override fun onProductFavoriteChanged(product: ProductResult) {
        // Moves the work to the main thread through a single emission. The emitter never
        // completes, so the subscription stays in compositeDisposable until the view is destroyed.
        Observable.create<Boolean> { emitter ->
            emitter.onNext(true)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                
                screenManager?.notifyProductFavoriteChanged(product)
                
                // Only additions to favorites are sent to analytics.
                if (product.isFavourite) {
                    baseActivity?.analyticsEvents?.favoritesAddEvent(product.id)
                }
                
            }.run { compositeDisposable.add(this) }
    }
    
    private fun setupNotifiers() {
        setupProductFavoriteChangeNotifier()
    }
    
    /**
     * Subscribes a fresh observer to the ScreenManager's favorite notifier, delivered on the main
     * thread. Without a screenManager, nothing is subscribed and the list does not follow favorite
     * changes.
     */
    private fun setupProductFavoriteChangeNotifier() {
        screenManager?.let {
            compositeDisposable.add(
                it.productFavoriteChangeNotifier
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(productFavoriteChangeNotifierObserver)
            )
        }
    }
    
    override fun onSearchClickListener(value: String) {
        val baseActivity = (activity as? BaseActivity)
        
        // Runs before the country check, so the keyboard closes even when the search is ignored.
        baseActivity?.hideSoftKeyboard(baseActivity)
        // Ignored until a country has been loaded, as a collection click is.
        val country = viewModel.country.value ?: return
        
        SearchResultFragment().apply {
            init(
                containerViewId,
                null,
                null,
                value,
                country
            )
            screenManager?.addFragment(
                containerViewId,
                this
            )
        }
    }
    
    /**
     * Logs the chosen ISO code to the file log and hands the country to the view model to save.
     */
    override fun onChooseCountry(chosenCountry: CountriesResult.Country) {
        LogUtils.dFile("USER_LOCATION", "change country: ${chosenCountry.iso}")
        viewModel.saveChosenCountry(chosenCountry)
    }
    
    /**
     * Opens search results filtered by the collection with an empty query, then reports the
     * collection name as a banner click. Does nothing while the country is unknown.
     */
    override fun onCollectionClick(collection: CollectionsResult.Collection) {
        viewModel.country.value?.let {
            SearchResultFragment().apply {
                init(
                    containerViewId,
                    collection,
                    null,
                    "",
                    it
                )
                screenManager?.addFragment(
                    containerViewId,
                    this
                )
                this@ShowCaseFragment.baseActivity?.analyticsEvents?.bannerClickEvent(collection.name)
            }
        }
    }
    
    override fun onAllCollectionsClick() {
        screenManager?.showCollectionsScreen(containerViewId)
    }
    
    /**
     * curPage is null until videoBanners sets page 1, so earlier calls do nothing. Otherwise page
     * 3, for example, becomes 4, and the curPage observer fetches it.
     */
    override fun onLoadMore() {
        val page = viewModel.curPage.value
        if (page != null) {
            viewModel.curPage.value = page + 1
        }
    }
    
    override fun onCatalogClick() {
        screenManager?.showCatalogScreen(containerViewId, true)
    }

    /**
     * Opens search results filtered by the category with an empty query and reports the category
     * id as text. It requires a loaded country, since the country is read with !!.
     */
    override fun onCategoryClick(category: CategoriesResult.Category) {
        SearchResultFragment().apply {
            init(
                    containerViewId,
                    null,
                    category,
                    "",
                    viewModel.country.value!!
            )
            screenManager?.addFragment(
                    containerViewId,
                    this
            )
            this@ShowCaseFragment.baseActivity?.analyticsEvents?.categoryClickEvent(category.id.toString())
        }
    }

    override fun onDiscountsClick() {

    }
    
    /**
     * Reloads through viewModel.init each time the hidden screen becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden) {
            viewModel.init()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * Switches tabs by selecting the broadcast item on the bottom bar; the cast requires the host
     * to be MainActivity.
     */
    override fun onStreamClick() {
        (activity as MainActivity).findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).selectedItemId =
            R.id.broadcast_navigation
    }
}
