/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs switch fragments through a
 * ScreenManager, a shared progress bar, and popups anchored to the navbar. Startup runs through
 * the view model. Observers are attached first, then init is called. A loadCacheSuccess emission
 * runs finishInit, which wires the navbar, installs the cart icon and asks for login state, and
 * the login result opens the showcase screen. Country data is refreshed through a chain of two
 * observers, and a store version check can raise an update dialog whose OK button opens the store
 * page.
 */
package ru.lornera.android.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yandex.metrica.YandexMetrica

import org.koin.android.ext.android.inject

import ru.lornera.android.R
import ru.lornera.android.adapters.cart.CartMenuIcon
import ru.lornera.android.adapters.cart.FavMenuIcon
import ru.lornera.android.dialogs.UpdateAppDialog
import ru.lornera.android.dialogs.interfaces.CommonDialogListener
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.popups.show_PopupWindow
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.MainActivityViewModel

class MainActivity : BaseActivity(),
    BottomNavigationView.OnNavigationItemSelectedListener,
    CommonDialogListener
{

    private val viewModel: MainActivityViewModel by inject()
    private val preferenceStorage: PreferenceStorage by inject()
    private val orderManager: OrdersManager by inject()

    // Built during construction, so reading preferenceStorage here resolves that injection at this
    // point. The manager holds the fragment stack that back presses and tab selections act on.
    val screenManager = ScreenManager(this, preferenceStorage)

    // Every tab selection clears both flags, and only the cart branch sets one back, so
    // isCartSelected is true only while the cart was the last tab picked.
    var isCartSelected = false
    var isFavSelected = false
    lateinit var favIcon: FavMenuIcon

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    // The view model is set up before checkUpdate, so the marketVersion observer is already
    // attached when the check reports.
    override fun initActivity(savedInstanceState: Bundle?) {
        setupViewmodel()
        viewModel.checkUpdate(this)
    }

    fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.mainActivity_progressBar).visibility = View.GONE
    }

    fun showProgressbar() {
        findViewById<ProgressBar>(R.id.mainActivity_progressBar).visibility = View.VISIBLE
    }

    // The popup is anchored to the bottom navbar unless another parent view is passed.
    fun showPopupWindow(popupWindow: PopupWindow, parent_View: View = findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar)) {
        show_PopupWindow(popupWindow, parent_View)
    }

    fun hideBottomNavbar() {
        findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).visibility = View.GONE
    }

    fun setupBottomNavbar() {
        findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar)
            .setOnNavigationItemSelectedListener(this@MainActivity)
    }

    fun showBottomNavbar() {
        findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).visibility = View.VISIBLE
    }

    // The current fragment sees the back event first, if it is a BaseFragment. The activity's
    // default back handling runs only when popCurrentFragment returns true.
    override fun onBackPressed() {
        (screenManager.getCurrentFragment() as? BaseFragment)?.onBackPressed()
        if (screenManager.popCurrentFragment()){
            super.onBackPressed()
        }
    }

    // Runs on each loadCacheSuccess emission, so the navbar listener and the cart icon wait until
    // the cache has loaded. checkLogonned comes last, and its result opens the showcase screen.
    private fun finishInit() {
        setupBottomNavbar()
        setupUI(findViewById<ConstraintLayout>(R.id.mainActivity_rootLayout))

        // The cart item's icon is replaced with a CartMenuIcon drawable built from the orders
        // manager.
        findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).menu.findItem(R.id.cart_navigation).icon =
            CartMenuIcon(
                    this,
                orderManager
                )

        setOffClippingForNavBarMenu()

        viewModel.checkLogonned()
    }

    // Casts the navbar's first child to its menu view and every item to a FrameLayout, and these
    // casts throw if the layout differs. Turning off child clipping lets an item's content draw
    // past its own bounds. CENTER scaling draws each icon at its intrinsic size instead of fitting
    // it to the view.
    private fun setOffClippingForNavBarMenu() {
        val bottomNavMenuView: BottomNavigationMenuView =
            findViewById<BottomNavigationView>(R.id.mainActivity_bottom_navbar).getChildAt(0) as BottomNavigationMenuView
        val childCount = bottomNavMenuView.childCount
        for (i in 0 until childCount) {
            val iconView: FrameLayout =
                bottomNavMenuView.getChildAt(i) as FrameLayout
            iconView.setClipChildren(false)
            iconView.findViewById<AppCompatImageView>(R.id.icon)?.let { iconImageView ->
                iconImageView.scaleType = ImageView.ScaleType.CENTER
            }
        }
    }

    private fun setupViewmodel() {
        setupObservers()

        viewModel.init()
    }

    private fun setupObservers() {
        // Any change of the selected country, null included, reloads the country list, and the
        // next observer then refreshes the selected country from that list.
        viewModel.country.observe(this@MainActivity, object: Observer<CountriesResult.Country> {
            override fun onChanged(country: CountriesResult.Country?) {
                viewModel.getCountries()
            }
        })
        viewModel.countries.observe(this@MainActivity, object :
            Observer<CountriesResult> {
            override fun onChanged(t: CountriesResult) {
                // Matches on iso code. If there is no match, or no current country, nothing
                // changes. On a match, the entry's name, currency, phone and kurs fields are
                // copied into the existing country object in place, and then updateCountry is
                // called.
                val country = t.find { it.iso == viewModel.country.value?.iso }
                if (country != null) {
                    viewModel.country.value?.name = country.name
                    viewModel.country.value?.iso = country.iso
                    viewModel.country.value?.currencyIso = country.currencyIso
                    viewModel.country.value?.currencyHtmlEntity = country.currencyHtmlEntity
                    viewModel.country.value?.phone = country.phone
                    viewModel.country.value?.phoneFormatted = country.phoneFormatted
                    viewModel.country.value?.kurs = country.kurs

                    viewModel.updateCountry()
                }
            }
        })
        // The emitted value is ignored: every emission, true or false, runs finishInit.
        viewModel.loadCacheSuccess.observe(this@MainActivity,
            { loadCacheSuccess -> finishInit() })
        // The showcase screen opens on every emission, whatever the login value is.
        viewModel.isLogonned.observe(this@MainActivity, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                screenManager.showShowcaseScreen()
            }
        })
        viewModel.marketVersion.observe(this@MainActivity, object : Observer<Int?>{
            override fun onChanged(t: Int?) {
                LogUtils.dFile("APP", "check for update marketVersion=$t; currentVersion=4524")
                // A null version shows nothing. Any value other than 4524, higher or lower, opens
                // the dialog: for example, 4530 or 4500 shows it, while 4524 does not. This
                // activity is the dialog's listener, so its buttons call back to onOkBtnClick and
                // onCancelBtnClick.
                t?.let { marketVersion ->
                    if (marketVersion != 4524) {
                        val dialog: UpdateAppDialog =
                            UpdateAppDialog()
                        dialog._Tag = MainActivity::class.simpleName
                        dialog.setListener(this@MainActivity)
                        showDialog(dialog)
                    }
                }
            }
        })
    }


    // Returning true for every item id lets the bar show the tapped item as selected.
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        isCartSelected = false
        isFavSelected = false

        when (menuItem.itemId) {
            R.id.broadcast_navigation -> {
                screenManager.showBroadcastScreen()
            }
            R.id.catalog_navigation -> {
                // The catalog tab opens a search result fragment for a fixed category with id 218
                // in the catalog container. It passes an empty string and the current country,
                // which must already be set. The category id is then sent as an analytics event,
                // or not sent when analyticsEvents is null.
                val category = CategoriesResult.Category(
                    218,
                    "Все украшения",
                    "catalog",
                    null,
                    null,
                    R.drawable.ic_catalog_all
                )

                val searchResultFragment: SearchResultFragment =
                    SearchResultFragment()
                searchResultFragment.init(
                    MainActivity_Container_Type.Catalog_Container.containerViewId,
                    null,
                    category,
                    "",
                    viewModel.country.value!!
                )
                screenManager
                    .addFragment(
                        MainActivity_Container_Type
                            .Catalog_Container
                            .containerViewId, searchResultFragment
                    )

                analyticsEvents?.categoryClickEvent(category.id.toString())
            }
            R.id.cart_navigation -> {
                isCartSelected = true

                screenManager.showCartScreen()
            }
            R.id.showcase_navigation -> {
                screenManager.showShowcaseScreen()
            }
            R.id.profile_navigation -> {
                screenManager.showProfileScreen()
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()

        // The metrics session resumes after super.onResume and pauses before super.onPause, so it
        // spans only the time the activity is in the foreground.
        YandexMetrica.getReporter(
            applicationContext,
            "YOUR_APPMETRICA_API_KEY"
        ).resumeSession()
    }

    override fun onPause() {
        YandexMetrica.getReporter(
            applicationContext,
            "YOUR_APPMETRICA_API_KEY"
        ).pauseSession()

        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // No favourites tab sets favIcon up
        if (::favIcon.isInitialized) favIcon.onDestroy()
    }


    override fun onCancelBtnClick() { /** NOP **/ }
    // Opens this package's store page through a market URI with ACTION_VIEW.
    override fun onOkBtnClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.lornera.android")))
    }
}
