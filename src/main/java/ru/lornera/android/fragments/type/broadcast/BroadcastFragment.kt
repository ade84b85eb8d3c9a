/*
 * Runs a broadcast screen that plays a video stream and shows the products offered with it in a
 * list that can be added to the cart, favourited, opened in detail or searched. onViewCreated
 * wires everything in order: the screen manager first, then view-model observers, the toolbar, the
 * list adapter and the Rx notifiers. The view model supplies the country, product list, player and
 * video URL as LiveData, and each value drives the next step. Playback pauses when a detail or
 * search screen is pushed into the same container and resumes through fragment results. Rx
 * subscriptions share one CompositeDisposable that is cleared with each view.
 */
package ru.lornera.android.fragments.type.broadcast

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ui.PlayerView
import com.norulab.exofullscreen.preparePlayer
import com.norulab.exofullscreen.setSource

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.broadcast.ProductsOnBroadcastListAdapter
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.dialogs.ChooseSizeDialog
import ru.lornera.android.dialogs.interfaces.ChooseSizeDialogListener
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.AddProductToCartClickListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.BroadcastFragmentViewModel

class BroadcastFragment : BaseFragment(), AddProductToCartClickListener,
    ChooseSizeDialogListener, ProductClickListener,
    SearchClickListener, ProductFavoriteChangeListener {
    private val viewModel: BroadcastFragmentViewModel by inject()
    private val orderProductsManager: OrdersManager by inject()
    private var screenManager: ScreenManager? = null
    /**
     * Target container for child screens such as details and search; init can replace it, and it
     * must be called before those screens are opened.
     */
    private var containerViewId = MainActivity_Container_Type.Broadcast_Container.containerViewId
    private var chooseSizeDialog: ChooseSizeDialog? = null
    lateinit var productsOnBroadcastListAdapter: ProductsOnBroadcastListAdapter
    private lateinit var bactivity: BaseActivity
    private val compositeDisposable = CompositeDisposable()

    fun init(
        containerViewId: Int
    ) {
        this.containerViewId = containerViewId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupScreenManager must run before setupNotifiers, because both notifier subscriptions
        // are skipped while screenManager is null.
        isRoot = true
        // bactivity is assigned after the setup calls; it is read only later, when a size dialog
        // is opened from a click.
        setupScreenManager()
        setupViewModel()
        setupToolbar()
        setupProductsOnBroadcastList()
        setupNotifiers()
        bactivity = activity as BaseActivity
        this.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        // Returning from search re-fetches the currency and rebuilds the player, the same work
        // done when the fragment is shown again.
        setFragmentResultListener("SEARCH_CLOSE") { _, _ ->
            context?.let {
                viewModel.fetchCurrency()
                viewModel.initPlayer(it)
            }
        }
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        LogUtils.dFile("UI", "BroadcastFragment isHidden=$isHidden")
        // Hiding releases the player. Showing again re-fetches the currency and creates a new
        // player, whose LiveData then drives URL setup and playback.
        if (isHidden) {
            viewModel.releasePlayer()
        } else {
            context?.let {
                viewModel.fetchCurrency()
                viewModel.initPlayer(it)
            }
        }
        super.onHiddenChanged(isHidden)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseVideo("onPause")
    }

    override fun getLayoutId(): Int {
        return R.layout.broadcast_fragment
    }

//region onViewCreated

    private fun setupToolbar() {
        requireView().findViewById<FrameLayout>(R.id.btn_back).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.btn_share).visibility = View.GONE
        // The margins are changed on the existing params object and then assigned back so the
        // field is laid out again. If context is null, the original margins stay.
        val params = requireView().findViewById<EditText>(R.id.txt_search)
            .layoutParams as ConstraintLayout.LayoutParams
        context?.let {
            params.marginStart = convertDpToPx(it, 24f).toInt()
            params.marginEnd = convertDpToPx(it, 24f).toInt()
        }
        requireView().findViewById<EditText>(R.id.txt_search).layoutParams = params
        requireView().findViewById<AppCompatImageView>(R.id.img_search).setOnClickListener {
            onSearchClickListener(requireView().findViewById<EditText>(R.id.txt_search).text.toString())
        }
        // The keyboard search action runs the same search as the icon and returns true to consume
        // the event. Any other action returns false and gets default handling.
        requireView().findViewById<EditText>(R.id.txt_search)
            .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClickListener(requireView().findViewById<EditText>(R.id.txt_search).text.toString())
                    return@OnEditorActionListener true
                }
                false
            })
    }

    private fun showChooseSizeDialog(
        productSizeArray: List<String>,
        productSizePosition: Int
    ) {
        // A new dialog is built on each call and kept in a field so onCancelBtnClick and
        // onChooseBtnClick can dismiss it.
        chooseSizeDialog = ChooseSizeDialog()
        chooseSizeDialog?.apply {
            populateProductSizeArr(productSizeArray.toTypedArray())
            setSelectedProductSizePosition(productSizePosition)
            _Tag = ProductDetailsFragment::class.java.simpleName
            setListener(this@BroadcastFragment)
            bactivity.showDialog(this)
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same CompositeDisposable still accepts subscriptions
        // made when the view is created again.
        compositeDisposable.clear()
        hideProgressBar()
        super.onDestroyView()
    }


//endregion

//region setup ViewModel

    private fun setupViewModel() {
        setupObservers()
        // Observers are registered before init, so values the view model sets during init are not
        // missed. LiveData delivers them only once the view lifecycle is started, and by then the
        // adapter below has been assigned.
        viewModel.init(requireContext())
    }

    private fun setupObservers() {
        viewModel.apply {
            country.observe(viewLifecycleOwner, Observer {
                // Each country value, including the first, reloads the broadcast products.
                viewModel.getBroadcastProducts1()
            })

            productListResult.observe(viewLifecycleOwner) {
                // Also closes the progress shown when the country changes; an empty list swaps the
                // RecyclerView for the empty-state text.
                updateBroadcastProductsList(it, viewModel.getCurrency())
                manageProductsOnBroadcastListVisibility(listIsVisible = it.isNotEmpty())
                hideProgressBar()
            }
            // The add or in-cart labels follow the cart
            orderProductsManager.cartInfo.observe(viewLifecycleOwner) {
                productsOnBroadcastListAdapter.updateCartProducts(it)
            }
            simpleExoPlayer.observe(viewLifecycleOwner, Observer {
                if (it != null)
                    // A null player, for example after release, does not trigger URL setup.
                    viewModel.setupVideoUrl()
            })
            videoUrl.observe(viewLifecycleOwner, Observer {
                simpleExoPlayer.value?.let { player ->
                    val playerView =
                        requireView().findViewById<PlayerView>(R.id.broadcast_fragment_PlayerView)
                    player.preparePlayer(playerView)
                    // The player is attached to the view and given the new URL. playVideo is still
                    // called when no player exists yet.
                    player.apply { setSource(requireContext(), it) }
                }
                viewModel.playVideo()
            })
            // The details screen reports closing here, which resumes the video paused in
            // onProductClick.
            setFragmentResultListener("closeDetails") { _, _ ->
                viewModel.playVideo()
            }
        }
    }
//endregion

//region setup products on broadcast list

    private fun setupProductsOnBroadcastList() {
        productsOnBroadcastListAdapter =
            ProductsOnBroadcastListAdapter(
                productList = mutableListOf(),
                addProductToCartClickListener = this@BroadcastFragment,
                productClickListener = this@BroadcastFragment,
                productFavoriteChangeListener = this,
                cartProducts = orderProductsManager.cartInfo.value,
                preferenceStorage = orderProductsManager.preferenceStorage
            )
        requireView().findViewById<RecyclerView>(R.id.broadcast_product_List).apply {
            adapter = productsOnBroadcastListAdapter
            setHasFixedSize(true)
        }
    }

    private fun manageProductsOnBroadcastListVisibility(
        listIsVisible: Boolean,
    ) {
        val recyclerViewVisibility = if (listIsVisible) View.VISIBLE else View.GONE
        val textViewVisibility = if (listIsVisible) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.broadcast_product_List).visibility =
            recyclerViewVisibility
        requireView().findViewById<TextView>(R.id.broadcast_product_list_empty_TextView).visibility =
            textViewVisibility
    }

    private fun updateBroadcastProductsList(
        list: List<ProductResult>,
        currency: CountriesResult.Country
    ) {
        // Rows are the products halved and rounded up: 5 products give 2 + 1 = 3 rows, 4 give 2,
        // and 0 give 0.
        val rowCount = list.size / 2 + list.size % 2
        productsOnBroadcastListAdapter.update(rowCount, list, currency)
    }


//endregion

//region add to cart

    override fun onAddProductToCartClick(product: ProductResult) {
        // The product is stored first, because the size choice and the add step both act on the
        // view model's selected product, not on this argument.
        viewModel.selectedProduct.value = product
        val productSizeArray = product.size
        if (productSizeArray.isNotEmpty()) {
            val productSizeList = mutableListOf<String>()
            productSizeArray.forEach {
                productSizeList.add(it)
            }
            // The dialog opens with the first size preselected; a product without sizes skips the
            // dialog and is added at once.
            showChooseSizeDialog(productSizeList, 0)
        } else
            addProductToCart()
    }

    private fun addProductToCart() {
        // Shows the toast and logs the analytics event with the selected product's id before the
        // product is added to the cart.
        showCustomToast(R.string.message_product_added_to_cart)
        baseActivity?.analyticsEvents?.basketAddEvent(viewModel.selectedProduct.value?.id ?: "")
        viewModel.addSelectedProductToCart()
        viewModel.setValueToProductIsAddedToCart(true)
    }

    override fun onAddedProductToCartClick(product: ProductResult) {
        (activity as MainActivity).screenManager.showCartScreen()
    }

    override fun onCancelBtnClick() {
        chooseSizeDialog?.dismiss()
    }

    override fun onChooseBtnClick(selectedProductSizePosition: Int) {
        // The size is saved before the add, so the cart entry is created with the chosen size.
        viewModel.saveSelectedProductSize(selectedProductSizePosition)
        chooseSizeDialog?.dismiss()
        addProductToCart()
    }

//endregion

//region product favorite change

    override fun onProductClick(
        productId: String,
        productName: String,
        productUrl: String,
        fromRecommended: Boolean
    ) {
        // Pauses before the details screen covers the player; the closeDetails result resumes it.
        viewModel.pauseVideo("onProductClick")
        ProductDetailsFragment().apply {
            init(this@BroadcastFragment.containerViewId, productId, productName, productUrl)
            this@BroadcastFragment.screenManager?.addFragment(this@BroadcastFragment.containerViewId, this)
        }

    }

    override fun onProductFavoriteChanged(product: ProductResult) {
        // A one-shot observable whose single item is handled on the main thread. This notifies the
        // screen manager after the current call returns, and the subscription is cleared with the
        // view.
        val disposable = Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            emitter.onNext(true)
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                screenManager?.notifyProductFavoriteChanged(product)
                // Analytics fire only when the product became a favourite, not when it was
                // removed.
                if (product.isFavourite) {
                    baseActivity?.analyticsEvents?.favoritesAddEvent(product.id)
                }
            }
        compositeDisposable.add(disposable)
    }

//endregion

//region products observers

    private fun setupNotifiers() {
        setupCountryChangeNotifier()
        setupProductFavoriteChangeNotifier()
    }

    private fun setupCountryChangeNotifier() {
        val disposable = screenManager?.countryChangeNotifier
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(countryChangeNotifierObserver)
        disposable?.let { compositeDisposable.add(it) }
    }

    // A new observer for each subscription: the one of an earlier view was disposed with it
    private val countryChangeNotifierObserver
        get() = object : DisposableObserver<CountriesResult.Country>() {
            override fun onNext(newCountry: CountriesResult.Country) {
                this@BroadcastFragment.showProgressBar()
                // The list is emptied and the progress shown until refreshData leads to a new
                // productListResult, whose observer hides the progress.
                productsOnBroadcastListAdapter.clear()
                viewModel.refreshData(requireContext())
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        }

    private fun setupProductFavoriteChangeNotifier() {
        val disposable = screenManager?.productFavoriteChangeNotifier
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(productFavoriteChangeNotifierObserver)
        disposable?.let { compositeDisposable.add(it) }
    }

    // A new observer for each subscription: the one of an earlier view was disposed with it
    private val productFavoriteChangeNotifierObserver
        get() = object : DisposableObserver<ProductResult>() {
            override fun onNext(changedProduct: ProductResult) {
                // Only the favourite flag of the matching product id is changed in the adapter;
                // the rest of the list is left as it is.
                productsOnBroadcastListAdapter.updateProductFavoriteState(
                    changedProduct.id,
                    changedProduct.isFavourite
                )
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        }

//endregion

//region search

    override fun onSearchClickListener(value: String) {
        // Blank input does nothing. A search also needs a known country; while country has no
        // value, no search screen is opened and the video keeps playing.
        if (value.isNotEmpty()) {
            viewModel.country.value?.let {
                SearchResultFragment().apply {
                    init(
                        this@BroadcastFragment.containerViewId,
                        null,
                        null,
                        value,
                        it,
                        true)
                    // Search results go into this fragment's container with the query and country.
                    // The keyboard is then hidden and the video paused; the SEARCH_CLOSE result
                    // restores playback.
                    this@BroadcastFragment.screenManager?.addFragment(this@BroadcastFragment.containerViewId, this)
                    (this@BroadcastFragment.activity as? BaseActivity)?.apply {
                        hideSoftKeyboard(this)
                    }
                }
                viewModel.pauseVideo("onSearchClickListener")
            }
        }
    }

//endregion
}
