/*
 * Shows the user's favourite products as a list of two-product rows and lets them open a product,
 * change its favourite state and add it to the cart. The caller must run init before the view is
 * created, because setupList reads preferenceStorage and containerViewId decides both where
 * screens are pushed and whether the back button shows. onViewCreated wires things in order:
 * screen manager, view-model observers, toolbar, list, bottom bar, then the Rx notifiers from the
 * screen manager. Notifier and favourite-change subscriptions are kept in compositeDisposable and
 * cleared when the view is destroyed. Adding to cart goes through a size dialog only when the
 * product has sizes.
 */
package ru.lornera.android.fragments.type.favourite

import android.os.Bundle
import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.ArrayList

import kotlinx.android.synthetic.main.favourite_products_fragment.view.*

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.broadcast.ProductsOnBroadcastListAdapter
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.dialogs.BaseFullscreenDialog
import ru.lornera.android.dialogs.ChooseSizeDialog
import ru.lornera.android.dialogs.interfaces.ChooseSizeDialogListener
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.AddProductToCartClickListener
import ru.lornera.android.fragments.interfaces.ProductFavoriteChangeListener
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.helpers.addImage
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.FavouriteProductsViewModel

class FavouriteProductsFragment : BaseFragment(),
    AddProductToCartClickListener, ProductClickListener, ChooseSizeDialogListener,
    ProductFavoriteChangeListener {

    override fun getLayoutId(): Int {
        return R.layout.favourite_products_fragment
    }

    private val viewModel: FavouriteProductsViewModel by inject()

    private var screenManager: ScreenManager? = null
    private var containerViewId: Int = 0

    private lateinit var preferenceStorage: PreferenceStorage
    private val compositeDisposable = CompositeDisposable()
    private var chooseSizeDialog: BaseFullscreenDialog? = null

    /**
     * Must be called before the fragment's view is created, since preferenceStorage is lateinit
     * and is first read in setupList.
     */
    fun init(containerViewId: Int, preferenceStorage: PreferenceStorage) {
        this.containerViewId = containerViewId
        this.preferenceStorage = preferenceStorage
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenManager()
        setupViewModel()

        setupToolbar()
        setupList()
        setupBottomNavBar()
        setupNotifiers()

        // This runs after setupList, so this listener replaces the one set there: the button
        // leaves this screen and then opens the catalog.
        requireView().btn_return.setOnClickListener {
            goBack()
            screenManager?.showCatalogScreen(containerViewId)
        }

        // addImage gets the placeholder text, the favourites drawable, and a width and height both
        // taken from height_20dp.
        requireView().txt_press_heart.addImage("[heart]", R.drawable.favorites_selector,
            resources.getDimensionPixelOffset(R.dimen.height_20dp),
            resources.getDimensionPixelOffset(R.dimen.height_20dp))
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        // The back button shows only when the fragment is hosted in the profile container;
        // elsewhere it is hidden.
        requireView().favourite_products_back_button.visibility =
            if (containerViewId == MainActivity_Container_Type.Profile_Container.containerViewId)
                View.VISIBLE else View.GONE

        requireView().favourite_products_back_button.setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this@FavouriteProductsFragment, containerViewId)
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    override fun onDestroyView() {
        // clear disposes the current subscriptions but keeps the container usable, so a recreated
        // view can add new ones.
        compositeDisposable.clear()
        hideProgressBar()
        super.onDestroyView()
    }

    private fun setupViewModel() {
        // The observers use viewLifecycleOwner, so they only receive values once the view is
        // started, after setupList has created the adapter they use.
        setupObservers()

        // The progress bar stays up until favouriteProducts emits or updateList runs.
        showProgressBar()
        viewModel.init()
    }

    private fun setupObservers() {
        // Each new country value triggers a fresh product fetch.
        viewModel.country.observe(viewLifecycleOwner) {
            showProgressBar()
            viewModel.fetchProducts()
        }

        viewModel.favouriteProducts.observe(viewLifecycleOwner) {
            // The list is filled only when a country is known, but the progress bar is hidden and
            // the empty-state view updated either way.
            viewModel.country.value?.let { country -> updateList(it, country) }
            hideProgressBar()

            requireView().view_no_data_found.visibility =
                if (it.size == 0) View.VISIBLE else View.GONE
        }

        viewModel.ordersManager.cartInfo.observe(viewLifecycleOwner) {
            // Each change to the cart info is passed to the adapter.
            favouriteListAdapter.updateCartProducts(it)
        }
    }

    private fun setupList() {
        // This fragment fills three listener roles, and the adapter starts with no products and
        // the cart info current at creation time.
        favouriteListAdapter = ProductsOnBroadcastListAdapter(
            arrayListOf(),
            this,
            this,
            this,
            viewModel.ordersManager.cartInfo.value,
            preferenceStorage
        )

        requireView().favourite_list.adapter = favouriteListAdapter
        requireView().favourite_list.setHasFixedSize(true)

        requireView().view_no_data_found.visibility = View.GONE

        // Replaced later in onViewCreated by the listener that also opens the catalog.
        requireView().btn_return.setOnClickListener {
            goBack()
        }
    }

    private fun updateList(products: List<ProductResult>, country: CountriesResult.Country) {
        // Rows are the ceiling of half the list size: 5 products give 2 + 1 = 3, 4 products give
        // 2, an empty list gives 0.
        val rowCount = products.size / 2 + products.size % 2
        // The adapter gets the row count together with the flat product list and the country.
        favouriteListAdapter.update(rowCount, products, country)
        hideProgressBar()
    }

    lateinit var favouriteListAdapter: ProductsOnBroadcastListAdapter

    override fun onProductClick(
        productId: String,
        productName: String,
        productUrl: String,
        fromRecommended: Boolean
    ) {
        val productDetailsFragment = ProductDetailsFragment()
        productDetailsFragment.init(containerViewId, productId, productName, productUrl)

        // The details screen is pushed into the same container this fragment lives in.
        screenManager?.addFragment(containerViewId, productDetailsFragment)
    }

    override fun onProductFavoriteChanged(product: ProductResult) {
        // The source emits one value and never completes; observeOn moves the notification and
        // analytics onto the main thread. The screen manager's notification reaches this fragment
        // again through productFavoriteChangeNotifier.
        val disposable = Observable
            .create<Boolean> {
                it.onNext(true)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                screenManager?.notifyProductFavoriteChanged(product)

                if (product.isFavourite) {
                    // An analytics event is sent only when the product became a favourite, not
                    // when it was removed.
                    baseActivity?.analyticsEvents?.favoritesAddEvent(product.id)

                }
            }
        // Kept so that a subscription still pending when the view is destroyed is disposed with
        // it.
        compositeDisposable.add(disposable)
    }

    private fun setupNotifiers() {
        setupCountryChangeNotifier()
        setupProductFavoriteChangeNotifier()
    }

    private fun setupCountryChangeNotifier() {
        // If there is no screen manager or notifier, the safe-call chain stops and nothing is
        // subscribed.
        screenManager?.countryChangeNotifier?.observeOn(
            AndroidSchedulers.mainThread()
        )?.subscribeWith(countryChangeNotifierObserver)?.also {
            compositeDisposable.add(it)
        }
    }

    // A new observer for each subscription: the one of an earlier view was disposed with it
    private val countryChangeNotifierObserver get() = object : DisposableObserver<CountriesResult.Country>() {
        override fun onComplete() {}
        override fun onError(e: Throwable) {}
        // A country change empties the list and asks the view model to reload, which shows the
        // progress bar until new data arrives.
        override fun onNext(t: CountriesResult.Country) {
            showProgressBar()
            favouriteListAdapter.clear()
            viewModel.refreshData()
        }
    }

    private fun setupProductFavoriteChangeNotifier() {
        screenManager?.productFavoriteChangeNotifier?.observeOn(
            AndroidSchedulers.mainThread()
        )?.subscribeWith(productFavoriteChangeNotifierObserver)?.also {
            compositeDisposable.add(it)
        }
    }

    // A new observer for each subscription: the one of an earlier view was disposed with it
    private val productFavoriteChangeNotifierObserver get() = object : DisposableObserver<ProductResult>() {
        override fun onComplete() {}
        override fun onError(e: Throwable) {}
        override fun onNext(changedProduct: ProductResult) {
            // A product that is still a favourite only has its heart state updated in the adapter.
            // An unfavourited product is removed through the view model instead.
            if (changedProduct.isFavourite) {
                favouriteListAdapter.updateProductFavoriteState(changedProduct.id, changedProduct.isFavourite)
            } else {
                viewModel.removeFromFavourites(changedProduct.id)
            }
        }
    }

    override fun onAddProductToCartClick(product: ProductResult) {
        // Stored first because addProductToCart and saveSelectedProductSize both work on the
        // selected product.
        viewModel.selectedProduct.value = product

        if (!product.size.isNullOrEmpty()) {
            viewModel.setValueToAddToCartModeActivated(true)
            // The sizes are copied into an ArrayList for the dialog, which opens with the first
            // size selected.
            val productSizeArr = arrayListOf<String>()
            product.size?.forEach {
                productSizeArr.add(it)
            }

            showChooseSizeDialog(productSizeArr, 0)
        } else {
            // Products with a null or empty size list go straight to the cart without a dialog.
            addProductToCart()
        }
    }

    /**
     * For a product already in the cart, the click opens the cart screen.
     */
    override fun onAddedProductToCartClick(product: ProductResult) {
        (activity as MainActivity).screenManager.showCartScreen()
    }

    private fun showChooseSizeDialog(productSizeArr: ArrayList<String>, productSizePosition: Int) {
        chooseSizeDialog = ChooseSizeDialog().apply {
            populateProductSizeArr(productSizeArr.toTypedArray())
            setSelectedProductSizePosition(productSizePosition)
            _Tag = ProductDetailsFragment::class.simpleName
            setListener(this@FavouriteProductsFragment)
        }
        // The non-null assertion holds because chooseSizeDialog was assigned just above.
        baseActivity?.showDialog(chooseSizeDialog!!)
    }

    override fun onCancelBtnClick() {
        chooseSizeDialog?.dismiss()
    }

    override fun onChooseBtnClick(selectedProductSizePosition: Int) {
        // The size is saved before addProductToCart runs, so the cart entry uses the chosen size.
        viewModel.saveSelectedProductSize(selectedProductSizePosition)
        chooseSizeDialog?.dismiss()
        addProductToCart()
    }

    private fun addProductToCart() {
        showCustomToast(R.string.message_product_added_to_cart)
        // If nothing is selected, the event is sent with an empty id.
        baseActivity?.analyticsEvents?.basketAddEvent(viewModel.selectedProduct.value?.id ?: "")

        // The toast and analytics event come before the add, and the view model is told afterwards
        // that the product is in the cart.
        viewModel.addSelectedProductToCart()
        viewModel.setValueToProductIsAddedToCart(true)
    }
}
