/*
 * Shows one product's detail screen and drives it from ProductDetailsViewModel. onViewCreated
 * wires the search, share, back and reviews controls and registers the observers, then calls
 * viewModel.init(). Each country emission copies the fragment's productId into viewModel.productId
 * and rebinds the scroll listener. The productId observer asks the view model to load the product,
 * and each selectedProduct emission refills every product view. A popup bar with name, price, cart
 * and favourites buttons appears near the bottom of the scroll, and shared fields keep its buttons
 * in step with the main ones. The observers and handlers read the fields set by init, so init has
 * to run before the view is created.
 */
package ru.lornera.android.fragments.type.product_details

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton

import me.relex.circleindicator.CircleIndicator3

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.activities.BaseActivity
import ru.lornera.android.adapters.common.interfaces.ProductClickListener
import ru.lornera.android.adapters.common.interfaces.ProductDetailsImageClickListener
import ru.lornera.android.adapters.common.interfaces.ShowProgressBarListener
import ru.lornera.android.adapters.product_details.MoreProductsListAdapter
import ru.lornera.android.adapters.product_details.ProductDetailsParamsListAdapter
import ru.lornera.android.adapters.product_details.ProductDetailsViewPagerAdapter
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.dialogs.BaseFullscreenDialog
import ru.lornera.android.dialogs.ChooseSizeDialog
import ru.lornera.android.dialogs.interfaces.ChooseSizeDialogListener
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.type.review.ReviewFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.helpers.MoreProducts_GridItem_Decoration
import ru.lornera.android.helpers.strikeLineThrough
import ru.lornera.android.helpers.ui.get_Formatted_Price_On_Currency
import ru.lornera.android.helpers.ui.Utils
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.UrlUtils
import ru.lornera.android.viewmodels.ProductDetailsViewModel

/**
 * Serves as its own listener for the size dialog, related-product clicks, search, gallery image
 * clicks and progress-bar callbacks, so adapters and dialogs call straight back into this
 * fragment.
 */
class ProductDetailsFragment() : BaseFragment(),
    ChooseSizeDialogListener,
    ProductClickListener,
    SearchClickListener,
    ProductDetailsImageClickListener,
ShowProgressBarListener{

    companion object {
        /**
         * Span count of the related-products grid built in setupMoreProductsList.
         */
        const val MORE_PRODUCTS_COLUMNS = 3
    }

    // START of POPUP WINDOW section
    // -----------------------------
    private var popupWindow: PopupWindow? = null
    /**
     * True from showPopupWindow until the next hideBottomPopup. The scroll listener fires on every
     * scroll step, so this flag keeps it from showing the popup again while it is already up.
     */
    private var popupWindowIsDisplayed = false
    /**
     * The popup's views stay null until setupPopupView inflates the popup. The button-state
     * methods update them only when they are non-null, so they work before and after the popup
     * exists.
     */
    private var addToFavoritesTextViewPopup: TextView? = null
    private var addToFavoritesImageViewPopup: ImageView? = null
    private var addToFavoritesButtonPopup: ConstraintLayout? = null
    private var addToCartButtonPopup: ConstraintLayout? = null
    private var addToCartTextViewPopup: TextView? = null
    // END of POPUP WINDOW section
    // ---------------------------
    private lateinit var moreProductsListAdapter: MoreProductsListAdapter
    /**
     * Assigned anew in showChooseSizeDialog. The dialog callbacks dismiss it, and they come from
     * the dialog created there, so it is initialised by the time they run.
     */
    private lateinit var chooseSizeDialog: BaseFullscreenDialog
    /**
     * Loaded from integer resources in setupNestedScrollView. popupWindowTopOffset and
     * mainWindowTopOffset are the pixel thresholds the scroll listener compares against.
     */
    private var popupWindowTopOffset: Int = 0
    private var mainWindowTopOffset: Int = 0
    private var popupWindowBottomOffset: Int = 0
    /**
     * Recreated on every selectedProduct emission by setupProductParamList, which gives each
     * loaded product fresh header and footer adapters.
     */
    private lateinit var productParamListHeaderAdapter: ProductDetailsParamsListAdapter
    private lateinit var productParamListFooterAdapter: ProductDetailsParamsListAdapter

    /**
     * Taken from the main activity in onViewCreated. Every navigation call uses ?. on it, so while
     * it is null those calls silently do nothing.
     */
    var screenManager: ScreenManager? = null
    /**
     * Id of the container this screen lives in. It is passed to each child screen opened from here
     * and used to remove this fragment on back.
     */
    private var containerViewId: Int = 0
    /**
     * Copied into viewModel.productId by the country observer. It is also matched against cart
     * entries and sent with the analytics events.
     */
    private var productId: String = ""
    private var productName: String = ""
    private var productUrl: String = ""
    private val viewModel: ProductDetailsViewModel by inject()

    override fun getLayoutId() = R.layout.product_details_fragment

    /**
     * Only stores the values and touches no views, so it can be called on a freshly constructed
     * fragment before it is added to the screen.
     */
    fun init(
        containerViewId: Int,
        productId: String,
        productName: String,
        productUrl: String)
    {
        this.containerViewId = containerViewId
        this.productId = productId
        this.productName = productName
        this.productUrl = productUrl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        screenManager = (mainActivity?.screenManager)

        // Reads whatever is in the search field when the icon is tapped. onSearchClickListener
        // ignores empty text, so an empty field does nothing.
        requireView().findViewById<AppCompatImageView>(R.id.img_search).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val txtProductName: EditText = requireView().findViewById(R.id.txt_search)
                onSearchClickListener(txtProductName.text.toString())
            }
        })

        requireView().findViewById<EditText>(R.id.txt_search).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the keyboard's search action is consumed. Any other action returns false,
                // so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val txtProductName: EditText = requireView().findViewById(R.id.txt_search)
                    onSearchClickListener(txtProductName.text.toString());
                    handled = true
                }
                return handled
            }
        })

        requireView().findViewById<View>(R.id.product_details_toolbar)
            .findViewById<FrameLayout>(R.id.btn_share).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Builds a plain-text ACTION_SEND with the product link made by
                    // UrlUtils.getUrl. createChooser lets the user pick the target app each time
                    // instead of using a default one.
                    var sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, UrlUtils.getUrl(productUrl))
                        type = "text/plain"
                    }

                    var shareIntent = Intent.createChooser(sendIntent, "Share To:");
                    startActivity(shareIntent);
                }
            }
        )

        // Runs on each product the view model publishes and rebuilds every product-dependent view
        // from it. The helpers it calls read the same product back through the view model.
        viewModel.selectedProduct.observe(viewLifecycleOwner, object: Observer<ProductResult> {
            override fun onChanged(item: ProductResult) {

                // The rating and review count appear only when there is at least one review. A
                // null rating shows as zero stars.
                if (viewModel.selectedProductReviewCount > 0) {
                    requireView().findViewById<TextView>(R.id.txt_review_count).text = getString(R.string.review_count, viewModel.selectedProductReviewCount)
                    requireView().findViewById<RatingBar>(R.id.rating).rating = item.rating?.toFloat() ?: 0.0F
                    requireView().findViewById<TextView>(R.id.txt_review_count).visibility = View.VISIBLE
                    requireView().findViewById<RatingBar>(R.id.rating).visibility = View.VISIBLE
                }
                else {
                    requireView().findViewById<TextView>(R.id.txt_review_count).visibility = View.GONE
                    requireView().findViewById<RatingBar>(R.id.rating).visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.product_details_vendorCode).text = item.skuId
                requireView().findViewById<TextView>(R.id.product_details_productName).text = item.name
                // A positive promoPrice wins over price. For example, price 1000 with promoPrice
                // 800 shows 800, and promoPrice 0 shows 1000. setupPopupViewPrice follows the same
                // rule.
                if (item.promoPrice > 0)
                    requireView().findViewById<TextView>(R.id.product_details_productPrice).text =
                        get_Formatted_Price_On_Currency(item.promoPrice,
                            viewModel.country.value
                        )
                else
                requireView().findViewById<TextView>(R.id.product_details_productPrice).text =
                    get_Formatted_Price_On_Currency(item.price,
                        viewModel.country.value
                    )

                requireView().findViewById<TextView>(R.id.product_details_productDescription).text = item.description

                // Rebuilds the header and footer parameter lists and then refreshes the favourites
                // icon and label for this product.
                setupProductParamList()
                setAddToFavoritesButtonState()
                setupViewPager(item)
                // The !! needs viewModel.country to hold a value. The load is started from the
                // country observer, so a country is already set when this chain runs.
                updateMoreProductsList(item.relatedByCollection, viewModel.country.value!!)
                setupDiscount()
                // Runs again here so the size button's visibility, click listener and label follow
                // the product that was just loaded.
                setupChooseSizeButton()
                requireView().findViewById<MaterialButton>(R.id.btn_reviews).text = getString(R.string.label_reviews, viewModel.selectedProductReviewCount)
                // The reviews button shows the count in its label and is hidden entirely when
                // there are no reviews.
                requireView().findViewById<MaterialButton>(R.id.btn_reviews).visibility = if (viewModel.selectedProductReviewCount > 0) View.VISIBLE else View.GONE
            }
        })

        // Each new id triggers a product load. If the current cart already holds this product, the
        // buttons switch to the in-cart state at once instead of waiting for a cart change.
        viewModel.productId.observe(viewLifecycleOwner, object: Observer<String> {
            override fun onChanged(productId: String)
            {
                viewModel.getProductInfoById()
                (viewModel.ordersManager.cartInfo.value)?.let {
                    if ((it.inner)?.isNotEmpty() == true
                        && (it.inner)?.any { it.value.productId.equals(this@ProductDetailsFragment.productId) } == true) {
                        setButtonState()
                    } }
            }
        })

        // Each country change republishes the product id and rebinds the scroll listener.
        // showBottomPopup uses the country only when it first builds the popup.
        viewModel.country.observe(viewLifecycleOwner, object: Observer<CountriesResult.Country> {
            override fun onChanged(country: CountriesResult.Country) {

                // LiveData.setValue notifies observers even when the value is unchanged, so every
                // country emission reloads the product through the productId observer.
                viewModel.productId.value = productId

                setupNestedScrollView(country)
            }
        })



        requireView().findViewById<View>(R.id.product_details_toolbar)
            .findViewById<FrameLayout>(R.id.btn_back).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Posts an empty result under the "closeDetails" key for any listener
                    // registered on it, then removes this screen. The popup lives in its own
                    // window, so it is dismissed explicitly.
                    setFragmentResult("closeDetails", bundleOf())
                    screenManager?.removeFragment(this@ProductDetailsFragment, containerViewId)
                    hideBottomPopup()
                }
            }
        )

        // Only the case where the cart contains this product triggers a refresh here. The
        // add-to-cart label comes back through setButtonState calls elsewhere, such as
        // onHiddenChanged.
        viewModel.ordersManager.cartInfo.observe(viewLifecycleOwner, object : Observer<CartInfoResult> {
            override fun onChanged(result:  CartInfoResult) {

                        if ((result.inner)?.isNotEmpty() == true
                            && result.inner?.any { it.value.productId == productId} == true )  {
                            setButtonState()
                        }
            }
        } )

        // The lateinit related-products adapter is created here, so it exists before any
        // selectedProduct emission reaches updateMoreProductsList. viewModel.init() runs last,
        // after every observer and listener is attached.
        setupMoreProductsList()
        setupChooseSizeButton()
        setupAddToFavoritesButton()
        setupAddToCartButton()
        viewModel.init()

        requireView().findViewById<MaterialButton>(R.id.btn_reviews).setOnClickListener{
            (viewModel.selectedProductReview.value)?.let {
                if (viewModel.selectedProductReviewCount > 0) {
                    val fragment = ReviewFragment()
                    fragment.init(containerViewId, it)
                    screenManager?.addFragment(containerViewId, fragment)
                }
            }

        }

    }

    /**
     * Hiding this screen dismisses the popup, which would otherwise stay on top of the next
     * screen. Showing it again refreshes the cart and favourites buttons, since those states may
     * have changed while it was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden)
            hideBottomPopup()
        else {
            setButtonState()
            setAddToFavoritesButtonState()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onShowProgressBar() {

    }

    override fun onHideProgressBar() {

    }

    /**
     * With a discount, the old price is struck through, the discount text is shown and the price
     * turns dark red. Without one, the old price and the discount become INVISIBLE, which keeps
     * their layout space, unlike GONE.
     */
    private fun setupDiscount() {
        if (viewModel.hasDiscountOfSelectedProduct()) {
            requireView().findViewById<TextView>(R.id.product_details_productOldPrice).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.product_details_productDiscount).visibility = View.VISIBLE

            strikeLineThrough(requireView().findViewById<TextView>(R.id.product_details_productOldPrice),
                viewModel.getOldPriceOfSelectedProduct())
            requireView().findViewById<TextView>(R.id.product_details_productDiscount).text =
                viewModel.getDiscountOfSelectedProduct()

            requireView().findViewById<TextView>(R.id.product_details_productPrice).setTextColor(
                Utils.getColor(requireContext(), R.color.dark_red_color)
            )
        }
        else {
            // Takes the old-price view's colour list, which undoes the red set while a discounted
            // product was shown in this same view.
            requireView().findViewById<TextView>(R.id.product_details_productPrice).setTextColor(
                requireView().findViewById<TextView>(R.id.product_details_productOldPrice).textColors
            )
            requireView().findViewById<TextView>(R.id.product_details_productOldPrice).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.product_details_productDiscount).visibility = View.INVISIBLE
        }
    }

    private fun setupAddToFavoritesButton() {
        val addToFavoritesButton =
            requireView().findViewById<MaterialButton>(R.id.product_details_addToFavorites_Button)

        // Sets the icon and label before the listener is attached, so the button never shows a
        // stale state.
        setAddToFavoritesButtonState()
        addToFavoritesButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                handleAddToFavoriteClick()
            }
        })

    }

    private fun setupNestedScrollView(country: CountriesResult.Country) {
        popupWindowTopOffset = resources.getInteger(R.integer.show_popup_window_top_offset)
        mainWindowTopOffset = resources.getInteger(R.integer.main_window_top_offset)
        popupWindowBottomOffset = resources.getInteger(R.integer.show_popup_window_bottom_offset)
        requireView().findViewById<NestedScrollView>(R.id.product_details_nestedScrollView)
            .setOnScrollChangeListener(object: NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(v: NestedScrollView,
                                            scrollX: Int,
                                            scrollY: Int,
                                            oldScrollX: Int,
                                            oldScrollY: Int) {
                    // Bottom edge of the scroll content, which is the full height of the
                    // scrollable child.
                    val measuredHeight = v.getChildAt(0).bottom
                    // When the content is not taller than mainWindowTopOffset, the listener never
                    // shows or hides the popup.
                    if (measuredHeight > mainWindowTopOffset) {
                        // Pixels of content still hidden below the visible area. For example,
                        // content bottom 3000, view height 1200 and scrollY 1500 give 300. With a
                        // 400 threshold that shows the popup, while scrollY 1000 gives 800 and
                        // hides it.
                        val distance = measuredHeight - (v.height + v.scrollY)

                        // If distance between bottom of the content and bottom of the visible
                        // area is greater than popupWindowTopOffset then remove pop up window.
                        // Otherwise add pop up window
                        if (distance > popupWindowTopOffset)
                            hideBottomPopup()
                        else {
                            showBottomPopup(country)
                        }
                    }
                }
            })
    }

    /**
     * Builds the gallery with video thumbnails first and then images. For example, 2 thumbnails
     * and 3 images give 5 pages, and pages 0 and 1 are the thumbnails. The adapter also gets the
     * video and thumbnail lists so it can tell these pages apart.
     */
    private fun setupViewPager(product: ProductResult) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.product_details_ViewPager)
        var galleryItemArray = mutableListOf<String>()
        product.videosThumbnails?.let { galleryItemArray.addAll(it) }
        galleryItemArray.addAll(product.imgs)
        val adapter = ProductDetailsViewPagerAdapter(
            galleryItemArray,
            product.videos ?: mutableListOf(),
            product.videosThumbnails ?: mutableListOf(),
            this,
            this
        )
        viewPager.adapter = adapter

        // Add CircleIndicator3 to ViewPager2 to show how many images already swiped and how many of them left
        val indicator = requireView().findViewById<CircleIndicator3>(R.id.product_details_ViewPager_Indicator)
        indicator.setViewPager(requireView().findViewById<ViewPager2>(R.id.product_details_ViewPager))

        // If the gallery contains more than one item then show indicator otherwise hide it
        indicator.visibility = if (galleryItemArray.size > 1) View.VISIBLE else View.INVISIBLE

        // Listen to page changes of the ViewPager2 (product picture widget)
        viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Fires the gallery analytics event each time any page other than the first is
                // selected, so swiping back and forth sends repeated events.
                if (position > 0)
                    baseActivity?.analyticsEvents?.productInfoGalleryEvent(productId)
            }
        })
    }

    /**
     * The view model splits the parameters into a header list that is always shown and a footer
     * list reached through the "show full list" button. The adapters get false and true
     * respectively as their second argument.
     */
    private fun setupProductParamList() {
        viewModel.setupParamList()

        val paramListHeader = viewModel.productDetailsParamListHeader
        val paramListFooter = viewModel.productDetailsParamListFooter

        productParamListHeaderAdapter = ProductDetailsParamsListAdapter(paramListHeader, false)
        productParamListFooterAdapter = ProductDetailsParamsListAdapter(paramListFooter, true)

        requireView().findViewById<RecyclerView>(R.id.product_details_paramList_Header).apply {
            adapter = productParamListHeaderAdapter
            setHasFixedSize(true)
        }

        requireView().findViewById<RecyclerView>(R.id.product_details_paramList_Footer).apply {
            adapter = productParamListFooterAdapter
            setHasFixedSize(true)
        }

        // Show footer param list button if there are footer params (means "show full list" button)
        // or hide it otherwise
        val showFooterParamListBtn = requireView()
            .findViewById<TextView>(R.id.product_details_showFooterParamList_Btn)
        showFooterParamListBtn.visibility = if (paramListFooter.isEmpty()) View.GONE else View.VISIBLE
        // One tap swaps the button for the footer list. Nothing in this method hides the list
        // again.
        showFooterParamListBtn.setOnClickListener{
            showFooterParamListBtn.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.product_details_paramList_Footer)
                .visibility = View.VISIBLE
        }
    }

    /**
     * The grid starts empty and is filled by updateMoreProductsList. Nested scrolling is off so
     * the grid scrolls together with the surrounding NestedScrollView.
     */
    private fun setupMoreProductsList() {
        moreProductsListAdapter = MoreProductsListAdapter(mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.product_details_MoreProducts_List).apply {
            layoutManager = GridLayoutManager(activity, MORE_PRODUCTS_COLUMNS, GridLayoutManager.VERTICAL, false)
            adapter = moreProductsListAdapter
            setHasFixedSize(true)
            val padding = resources.getDimensionPixelSize(R.dimen.indent_16dp)
            this.addItemDecoration(MoreProducts_GridItem_Decoration(padding))
            isNestedScrollingEnabled = false
        }
    }

    private fun updateMoreProductsList(products: List<ProductResult>, country: CountriesResult.Country) {
        moreProductsListAdapter.update(products, country)
    }


    // Deal with ChooseSizeDialog events
    override fun onCancelBtnClick() {
        // Clears add-to-cart mode so that a later size pick made through the size button does not
        // put the product in the cart.
        viewModel.setValueToAddToCartModeActivated(false)
        chooseSizeDialog.dismiss()
    }

    /**
     * Stores the size, closes the dialog and relabels the size button. The cart add happens only
     * if the dialog was opened from an add-to-cart click.
     */
    override fun onChooseBtnClick(selectedProductSizePosition: Int) {
        viewModel.saveSelectedProductSize(selectedProductSizePosition)
        chooseSizeDialog.dismiss()
        setupChooseSizeButtonLabel()
        addToCartIfModeActivated()
    }


    // Handle clicking on add to cart button

    private fun setupAddToCartButton() {
        val addToCartButton =
            requireView().findViewById<ConstraintLayout>(R.id.product_details_addToCart_Button)

        addToCartButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                handleAddToCartClick()
            }
        })
    }

    /**
     * Adds the product to the cart, but only when the size dialog was opened from an add-to-cart
     * click.
     */
    private fun addToCartIfModeActivated() {
        if (viewModel.isAddToCartModeActivated())
            addProductToCart()
    }

    private fun setupChooseSizeButton() {
        // The size button is shown only when the product has sizes. The click listener is attached
        // only in that case, but the label is refreshed either way.
        val chooseSizeButtonVisibility =
            if (viewModel.hasItemsInSizeList())
                View.VISIBLE
            else View.GONE

        if (chooseSizeButtonVisibility == View.VISIBLE)
            requireView().findViewById<TextView>(R.id.product_details_chooseSize_Button)
                .setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View) {
                        showChooseSizeDialog()
                    }
                })

        requireView().findViewById<TextView>(R.id.product_details_chooseSize_Button)
            .visibility = chooseSizeButtonVisibility

        setupChooseSizeButtonLabel()
    }

    // ----------------
    // Button state -------------------------
    private fun setupChooseSizeButtonLabel() {
        requireView().findViewById<TextView>(R.id.product_details_chooseSize_Button).text =
            viewModel.getChooseSizeButtonLabel(requireView().findViewById<TextView>(R.id.product_details_chooseSize_Button).context)
    }

    /**
     * Applies the cart state to the main button and, once the popup has been built, to the popup's
     * button too.
     */
    private fun setButtonState() {
        val addToCartButton = requireView().findViewById<ConstraintLayout>(R.id.product_details_addToCart_Button)
        val addToCartTextView = requireView().findViewById<TextView>(R.id.product_details_addToCart_TextView_Header)
        changeAddToCartButtonState(addToCartButton, addToCartTextView)

        // If popupWindow is created then changed also button state inside popupWindow
        if (addToCartButtonPopup != null && addToCartTextViewPopup != null)
            changeAddToCartButtonState(addToCartButtonPopup!!, addToCartTextViewPopup!!)
    }

    private fun addProductToCart() {
        // Refreshes the buttons and shows the toast before the view model adds the product. If the
        // cart info then changes to include this product, the cartInfo observer refreshes the
        // buttons again.
        setButtonState()
        showCustomToast(R.string.message_product_added_to_cart)
        // Send analytics event
        baseActivity?.analyticsEvents?.basketAddEvent(viewModel.selectedProduct.value?.id ?: "")
        viewModel.addSelectedProductToCart()
        viewModel.setValueToProductIsAddedToCart(true)
    }


    // Handle click event on more products
    override fun onProductClick(
        productId: String,
        productName: String,
        productUrl: String,
        fromRecommended: Boolean) {
        // Opens a new details screen for the tapped product in the same container. The
        // recommended-product analytics event is sent only when the tap came from the recommended
        // list.
        val fragment = ProductDetailsFragment()
        fragment.init(containerViewId, productId, productName, productUrl)
        screenManager?.addFragment(containerViewId, fragment)
        if (fromRecommended)
            baseActivity?.analyticsEvents?.recommendedProductClickEvent(productId)

        // Hide popup window when navigate to another product screen
        hideBottomPopup()
    }

    
    
    // ---------------------
    // START of POPUP WINDOW section
    // -----------------------------
    
    // Add "buy it now" button (pop up window)
    private fun showBottomPopup(country: CountriesResult.Country) {

        // Inflate pop up window content layout (product_details_bottom_popup.xml)
        // first time only
        if (popupWindow == null) {
            // The popup content is inflated only the first time. Later calls reuse the same
            // window, so the country and price it shows come from that first build.
            popupWindow = setupPopupView(country)?.let { createPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                it
            ) }
        }

        // Shows the window once per hide/show cycle. Scroll events that arrive while it is visible
        // pass straight through.
        if (popupWindow != null && !popupWindowIsDisplayed) {
            showPopupWindow(popupWindow!!)
            popupWindowIsDisplayed = true
        }
    }

    override fun onDestroyView() {
        // Dismisses the popup window and clears the displayed flag, since the window is separate
        // from the fragment's view that is being destroyed.
        popupWindow?.dismiss()
        hideBottomPopup()
        hideProgressBar()
        // the gallery's pages are recycled, which lets their videos go
        requireView().findViewById<ViewPager2>(R.id.product_details_ViewPager).adapter = null
        super.onDestroyView()
    }

    /**
     * When the popup has not been built yet, this only clears the flag.
     */
    private fun hideBottomPopup() {
         popupWindow?.dismiss()
         popupWindowIsDisplayed = false
    }

    /**
     * Inflates the popup layout and then looks up its controls in the returned view.
     * setButtonState runs after both popup cart fields are assigned, so the popup opens with the
     * correct label.
     */
    private fun setupPopupView(country: CountriesResult.Country): View {
        // Inflate the custom layout/view
        val bottomNavBarLayout = layoutInflater.inflate(
            R.layout.product_details_bottom_popup,
            requireView().findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar)
        )

        setupPopupViewName(bottomNavBarLayout)
        setupPopupViewPrice(bottomNavBarLayout, country)
        setupPopupViewAddToCartButton(bottomNavBarLayout)
        setupPopupViewAddToFavoritesButton(bottomNavBarLayout)

        // To reflect "add to cart/added to cart" button state properly
        setButtonState()
        return bottomNavBarLayout
    }

    private fun setupPopupViewName(bottomDialog: View){
        val productName = bottomDialog
            .findViewById<TextView>(R.id.product_details_bottom_dialog_productName)
        // Falls back to the name passed to init while no product has loaded.
        productName.text = viewModel.selectedProduct.value?.name ?: this.productName
    }

    private fun setupPopupViewPrice(bottomDialog: View, country: CountriesResult.Country){
        val price = bottomDialog
            .findViewById<TextView>(R.id.product_details_bottom_dialog_productPrice)

        // Leaves the popup price empty when the view is missing or no product has loaded yet.
        if (price != null) {
            viewModel.selectedProduct.value?.let { product ->
                val priceValue = (if (product.promoPrice > 0) {
                    product.promoPrice
                } else
                    product.price)

                price.text = get_Formatted_Price_On_Currency(priceValue, country)
            }
        }
    }

    private fun setupPopupViewAddToCartButton(bottomDialog: View){
        addToCartButtonPopup = bottomDialog
            .findViewById<ConstraintLayout>(R.id.product_details_bottom_dialog_addToCart_Button)
        addToCartTextViewPopup = bottomDialog
            .findViewById<TextView>(R.id.product_details_bottom_dialog_addToCart_TextView_Header)

        // If add to cart mode is activated (ChooseSizeDialog was shown after clicking
        // 'Add to cart') then refresh the button state
        if (addToCartButtonPopup != null) {
            // Refreshes the button when the size dialog came from an add-to-cart click.
            // setupPopupView also calls setButtonState once all popup views are found.
            if (viewModel.isAddToCartModeActivated()) {
                setButtonState()
            }


            // Set 'add to cart' button action
            addToCartButtonPopup!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    handleAddToCartClick()
                }
            })
        }
    }

    /**
     * In the cart: a two-line "in cart" label. Otherwise: a one-line "add to cart" label and the
     * rounded add-to-cart background, which is set only in this branch.
     */
    private fun changeAddToCartButtonState(button: ConstraintLayout, buttonTextView: TextView) {
        // If product is already in the cart then display "in cart" label
        if (viewModel.isProductInCart()){
            buttonTextView.setLines(2)
            buttonTextView.text = getString(R.string.label_in_cart)
        }
        // Otherwise display "Add to cart" label
        else {
            button.setBackgroundResource(R.drawable.add_to_cart_btn_rounded_corner_bg)
            buttonTextView.setLines(1)
            buttonTextView.text = getString(R.string.label_add_to_cart)
        }
    }

    /**
     * The favourites icon, label and click action are bound only when the popup layout contains
     * the button.
     */
    private fun setupPopupViewAddToFavoritesButton(bottomDialog: View){
        addToFavoritesImageViewPopup = bottomDialog
            .findViewById<ImageView>(R.id.product_details_bottom_dialog_addToFavorites_ImageView)
        addToFavoritesTextViewPopup = bottomDialog
            .findViewById<TextView>(R.id.product_details_bottom_dialog_addToFavorites_TextView)

        addToFavoritesButtonPopup = bottomDialog
            .findViewById<ConstraintLayout>(R.id.product_details_bottom_dialog_addToFavorites_Button)
        if (addToFavoritesButtonPopup != null) {
            setAddToFavoritesButtonState()

            // Set 'Add to favorites' button action
            addToFavoritesButtonPopup!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    handleAddToFavoriteClick()
                }
            })
        }
    }
    
    
    
    // -----------------------------
    // END of POPUP WINDOW section
    // ---------------------------


    // Handle 'Add to cart'/'In cart' action
    private fun handleAddToCartClick() {
        // Act depending on current state of the button
        // Case 1 - product is already in the cart
        if (viewModel.isProductInCart()) {
            // When the product is already in the cart, the button navigates to the cart instead of
            // adding it again.
            screenManager?.showCartScreen()

        }
        else {
            // Case 2 - "Add to cart"
            if (viewModel.selectedProduct.value?.isAvailable() == false) {
                // Shows an alert titled with the product_finished string. Its OK button has an
                // empty handler and only closes the alert.
                val builder = activity?.let { AlertDialog.Builder(it) }
                builder?.let {
                    it.setTitle(R.string.product_finished)
                    it.setPositiveButton("OK",
                        DialogInterface.OnClickListener { dialog, which -> })
                }
                builder?.create()?.show()
            }
            else {
                // Products that need a size open the size dialog first. The add itself happens
                // later, in onChooseBtnClick.
                if (viewModel.haveToSelectProductSize()) {
                    // Set value of isAddToCartModeActivated to true to accomplish
                    // add product to the cart automatically after the size is chosen
                    viewModel.setValueToAddToCartModeActivated(true)
                    showChooseSizeDialog()
                }
                else {
                    addProductToCart()
                }
            }
        }
    }

    // Choose product size dialog section
    // ----------------------------------
    private fun showChooseSizeDialog() {
        // Creates a new dialog for every call, pre-filled with the product's sizes and the
        // currently selected position, and sets this fragment as its listener.
        chooseSizeDialog = ChooseSizeDialog()
        (chooseSizeDialog as ChooseSizeDialog).apply {
            populateProductSizeArr(viewModel.getSelectedProductSizeArray())
            setSelectedProductSizePosition(viewModel.selectedProductSizePosition)
        }
        chooseSizeDialog._Tag = ProductDetailsFragment::class.simpleName
        chooseSizeDialog.setListener(this)
        baseActivity?.showDialog(chooseSizeDialog)
    }


    // Handle 'Add to favorite' button action
    private fun handleAddToFavoriteClick() {
        // Does nothing while no product has loaded. Otherwise it toggles and saves the favourite,
        // notifies the screen manager, refreshes both buttons and shows a toast only when the
        // product is now a favourite, so removing it shows none.
        val product  = viewModel.selectedProduct.value
        product?.let {
            viewModel.toggleAndSaveFavoriteInSelectedProduct()
            screenManager?.notifyProductFavoriteChanged(product)
            setAddToFavoritesButtonState()
            if (viewModel.isProductInFavourites())
                showCustomToast(R.string.message_product_added_to_favorites)
        }
    }

    // Set 'Add to favorites' button state
    private fun setAddToFavoritesButtonState() {
        // Set action bar button icon
        val btnAddToFavoritesImageResId = viewModel.getAddToFavoritesImageResId()
        // A resource id of zero or below leaves the current icon in place. The same rule applies
        // to the label.
        if (btnAddToFavoritesImageResId > 0){
            requireView().findViewById<MaterialButton>(R.id.product_details_addToFavorites_Button).setIconResource(
                btnAddToFavoritesImageResId
            )
            // Set pop up window button icon
            addToFavoritesImageViewPopup?.setImageResource(btnAddToFavoritesImageResId)
        }

        // Set action bar button label
        val btnAddToFavoritesTextResId = viewModel.getAddToFavoritesLabelResId()
        if (btnAddToFavoritesTextResId > 0){
            val label = getString(btnAddToFavoritesTextResId)
            requireView().findViewById<MaterialButton>(R.id.product_details_addToFavorites_Button).text =
                label
            // Set pop up window button label
            addToFavoritesTextViewPopup?.text = label
        }
    }

    override fun onProductDetailsImageClick(
        position: Int,
        productImages: List<String>,
        videoList: List<String>,
        previewVideoList: List<String>
    ) {
        // Opens the full-screen gallery at the tapped position with the same image, video and
        // thumbnail lists the gallery was built from.
        val fragment = ProductImageFragment()
        fragment.init(containerViewId, position, productImages, videoList, previewVideoList, productId)
        screenManager?.addFragment(containerViewId, fragment)
    }

    override fun onSearchClickListener(value: String) {

        // Ignores empty text, and also ignores the search until a country is known, since the
        // search screen needs one.
        if (value.isNotEmpty()) {
            viewModel.country.value?.let {
                val fragment = SearchResultFragment()
                fragment.init(
                    containerViewId,
                    null,
                    null,
                    value,
                    it
                )
                screenManager?.addFragment(containerViewId, fragment)

                // Close keyboard
                (activity as? BaseActivity)?.let { baseActivity -> baseActivity.hideSoftKeyboard(baseActivity) }
            }
        }
    }

}
