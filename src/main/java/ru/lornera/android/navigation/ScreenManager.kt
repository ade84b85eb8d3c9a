/*
 * Keeps a stack of fragments for each container view of the main activity and switches which
 * container is on screen, so each tab or flow keeps its own history. The map from container id to
 * an ordered list of generated tags is the shared state: addFragment posts a transaction, records
 * the tag and shows that container, while showContainer shows one container's fragments and hides
 * every other container's in one transaction. The show*Screen methods choose a container, create
 * or reuse a fragment, call its init and then addFragment. The first tag in a container is treated
 * as its root, and the pop methods remove only what lies above it. Favourite changes are saved to
 * preferenceStorage and then broadcast through a subject.
 */
package ru.lornera.android.navigation

import android.content.pm.ActivityInfo
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import io.reactivex.subjects.PublishSubject
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.domain.models.cart.CartInfoResult
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.login.LoginResult
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.domain.repositories.PreferenceStorage
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.about.AboutFragment
import ru.lornera.android.fragments.error.ServerErrorFragment
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.fragments.type.auth_success.AuthSuccessFragment
import ru.lornera.android.fragments.type.auth_success.RegisterSuccessFragment
import ru.lornera.android.fragments.type.broadcast.BroadcastFragment
import ru.lornera.android.fragments.type.cart.CartFragment
import ru.lornera.android.fragments.type.catalog.CatalogFragment
import ru.lornera.android.fragments.type.choose_country.ChooseCountryFragment
import ru.lornera.android.fragments.type.collections.CollectionsFragment
import ru.lornera.android.fragments.type.delivery.DeliveryDetailsFragment
import ru.lornera.android.fragments.type.delivery.DeliveryFragment
import ru.lornera.android.fragments.type.favourite.FavouriteProductsFragment
import ru.lornera.android.fragments.type.info.InfoFragment
import ru.lornera.android.fragments.type.logon.LogonEmailFragment
import ru.lornera.android.fragments.type.logon.LogonParamsFragment
import ru.lornera.android.fragments.type.logon.LogonSmsFragment
import ru.lornera.android.fragments.type.logon.SmsCodeFragment
import ru.lornera.android.fragments.type.my_order.MyOrdersFragment
import ru.lornera.android.fragments.type.order.OrderFailedFragment
import ru.lornera.android.fragments.type.order.OrderFinishedFragment
import ru.lornera.android.fragments.type.order.OrderPaymentFragment
import ru.lornera.android.fragments.type.product_details.ProductDetailsFragment
import ru.lornera.android.fragments.type.profile.ProfileFragment
import ru.lornera.android.fragments.type.profile.UserInfoFragment
import ru.lornera.android.fragments.type.rules.RuleFragment
import ru.lornera.android.fragments.type.rules.RulesFragment
import ru.lornera.android.fragments.type.showcase.ShowCaseFragment
import ru.lornera.android.fragments.type.terms_and_conditions.ConditionsFragment
import ru.lornera.android.fragments.type.terms_and_conditions.FaqFragment
import ru.lornera.android.fragments.type.terms_and_conditions.GetSizeFragment
import ru.lornera.android.fragments.type.terms_and_conditions.TermsFragment
import ru.lornera.android.fragments.type.track_order.TrackOrderFragment
import ru.lornera.android.utils.logging.LogUtils

/**
 * Expects each fragment passed in to be a BaseFragment, since tags and the root flag are read and
 * written through casts to that type.
 */
class ScreenManager(private val mainActivity: MainActivity, val preferenceStorage: PreferenceStorage) {
    private val fragmentManager: FragmentManager = mainActivity.supportFragmentManager
    /**
     * Container view id to the tags of its fragments in the order they were added: index 0 is the
     * container's root and the last entry is the fragment on top. A container gets a key on its
     * first add, and the key stays after its last tag is removed.
     */
    private val containerMap: MutableMap<Int, MutableList<String>> = mutableMapOf()

    /**
     * Zero until the first showContainer call, so before any container has been shown
     * getCurrentFragment and popCurrentFragment look up an id with no entry and find nothing.
     */
    private var containerViewIdOnScreen = 0

    /**
     * Most of these fields only hold the last instance created, because their show methods build a
     * new fragment every time. Only cartFragment, userInfoFragment, myOrdersFragment and
     * serverErrorFragment are checked for null and reused on later calls.
     */
    private var showCaseFragment: ShowCaseFragment? = null
    private var profileFragment: ProfileFragment? = null
    private var cartFragment: CartFragment? = null

    private var catalogFragment: CatalogFragment? = null
    private var collectionsFragment: CollectionsFragment? = null

    /**
     * Profile Fragments
     * */
    private var userInfoFragment: UserInfoFragment? = null
    private var myOrdersFragment: MyOrdersFragment? = null
    private var trackOrderFragment: TrackOrderFragment? = null
    private var deliveryFragment: DeliveryFragment? = null
    private var deliveryDetailsFragment: DeliveryDetailsFragment? = null
    private var logonSmsFragment: LogonSmsFragment? = null
    private var logonEmailFragment: LogonEmailFragment? = null
    private var logonParamsFragment: LogonParamsFragment? = null
    private var favouriteProductsFragment: FavouriteProductsFragment? = null
    private var termsFragment: TermsFragment? = null
    private var infoFragment: InfoFragment? = null
    private var aboutFragment: AboutFragment? = null
    private var conditionsFragment: ConditionsFragment? = null
    private var getSizeFragment: GetSizeFragment? = null
    private var faqFragment: FaqFragment? = null
    private var rulesFragment: RulesFragment? = null
    private var ruleFragment: RuleFragment? = null

    private var chooseCountryFragment: ChooseCountryFragment? = null
    private var broadcastFragment: BroadcastFragment? = null

    private var serverErrorFragment: ServerErrorFragment? = null

    private var smsCodeFragment: SmsCodeFragment? = null
    private var authSuccessFragment: AuthSuccessFragment? = null
    private var registerSuccessFragment: RegisterSuccessFragment? = null

    /**
     * PublishSubject sends each item only to observers already subscribed when onNext runs, so a
     * screen that subscribes later does not get the last selected country.
     */
    val countryChangeNotifier = PublishSubject.create<CountriesResult.Country>()
    /**
     * Sent by notifyProductFavoriteChanged after the new favourite set has been saved.
     */
    val productFavoriteChangeNotifier = PublishSubject.create<ProductResult>()

    /**
     * Runs the whole add in a Handler post on the calling thread's looper, so it happens after the
     * current message. Code that calls init on the fragment right after addFragment, as
     * showCatalogScreen does, therefore still runs before the transaction. The fragment goes on
     * the back stack, its tag is appended to the container's list, and that container is made the
     * visible one before the optional callback is invoked.
     */
    fun addFragment(containerViewId: Int, fragment: Fragment, fragmentAddedCallback: (() -> Unit)? = null) {
        Handler().post {
            // A reused screen asked for twice before the first add ran (a quick double tap) is
            // added once: the first add has put its tag in the map by now.
            if (containerMap[containerViewId]?.contains((fragment as BaseFragment).fragmentTag) == true) return@post
            // Writes the new tag into the fragment itself, so later removal and the duplicate
            // guard above can find it in containerMap.
            val fragmentTag = generateFragmentTag(containerViewId, fragment)
            fragmentManager
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .addToBackStack(null)
                .commitAllowingStateLoss()
            // The tag is recorded after the transaction is committed and before showContainer,
            // because showContainer finds the fragments to show through these tags.
            addFragmentTagToMap(fragmentTag, containerViewId)
            showContainer(containerViewId)

            fragmentAddedCallback?.invoke()
        }
    }

    /**
     * FAVOURITES -> FAV_DETAIL -> FAVOURITES - мы добавим 2 одних и тех же фрагмента с разными тэгами во фрагменты бэкстек
     * -> нам придется менять добавляемым фрагментам тэги, Иначе не сможем удалить из бэкеннета
     * */
    private fun generateFragmentTag(containerViewId: Int, fragment: Fragment): String {
        // Example: if the container holds FavouriteProductsFragment_1 and ProductDetailsFragment_1
        // and another FavouriteProductsFragment is added, the count is 1 and the new tag is
        // FavouriteProductsFragment_2.
        val sameTypeFragmentCount = countAddedInstancesToMap(containerViewId, fragment)
        val fragmentTag = fragment::class.simpleName + "_" + (sameTypeFragmentCount + 1)
        saveGeneratedTag(fragment, fragmentTag)

        return fragmentTag
    }

    private fun saveGeneratedTag(fragment: Fragment, fragmentTag: String) {
        (fragment as BaseFragment).fragmentTag = fragmentTag
    }

    private fun addFragmentTagToMap(fragmentTag: String, containerViewId: Int) {
        // Creates the list on a container's first add, and that is the moment isContainerEmpty
        // turns false for it.
        containerMap.getOrPut(containerViewId) { mutableListOf() }.add(fragmentTag)
    }


    /** Считает тэги фрагментов того же класса, уже добавленные в контейнер */
    private fun countAddedInstancesToMap(containerViewId: Int, fragment: Fragment): Int {
        // Matches by substring of the class's simple name inside each stored tag, not by comparing
        // the whole tag. It returns zero for an anonymous class, whose simple name is null, or for
        // a container with no entry.
        val fragmentName = fragment::class.simpleName
        var fragmentCount = 0
        if(!fragmentName.isNullOrEmpty()){
            if(containerMap.containsKey(containerViewId)){
                containerMap[containerViewId]!!.let { it ->
                    it.forEach {fragmentTag ->
                        if(fragmentTag.contains(fragmentName)) fragmentCount++
                    }
                }
            }
        }
        return fragmentCount
    }

    /**
     * Goes through every container that has an entry in the map. The requested one becomes VISIBLE
     * with all its fragments shown, and every other one becomes INVISIBLE with its fragments
     * hidden, all in a single transaction. If the requested id has no entry, no container matches,
     * so every known container is hidden and containerViewIdOnScreen keeps its old value.
     */
    private fun showContainer(containerViewId: Int) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        containerMap.keys.forEach {
            val containerFragments = getContainerFragments(it)
            val visibility: Int
            if (it == containerViewId) {
                containerViewIdOnScreen = containerViewId
                visibility = View.VISIBLE
                showContainerChildFragments(fragmentTransaction, containerFragments)
            } else {
                visibility = View.INVISIBLE
                hideContainerChildFragments(fragmentTransaction, containerFragments)
            }
            // The lookup is null-safe, so an id with no FrameLayout in the activity's layout only
            // has its fragments shown or hidden.
            mainActivity.findViewById<FrameLayout>(it)?.visibility = visibility
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Returns null when the container has no entry. An element is null when a tag has no matching
     * fragment in the FragmentManager, for example while an add is still posted and has not been
     * committed.
     */
    private fun getContainerFragments(containerViewId: Int): List<Fragment?>? {
        val containerFragmentTags = containerMap[containerViewId]
        return containerFragmentTags?.map { getFragmentByTag(it) }
    }


    /**
     * Получить фрагмент в соответствии с тэгом
     */
    private fun getFragmentByTag(fragmentTag: String): Fragment? {
        return fragmentManager.findFragmentByTag(fragmentTag)
    }

    /**
     * Null lists and null elements are skipped, so tags whose fragments are not yet attached do
     * not break the transaction.
     */
    private fun showContainerChildFragments(
        showContainerTransaction: FragmentTransaction,
        childFragmentList: List<Fragment?>?
    ) {
        childFragmentList?.forEach { if (it != null) showContainerTransaction.show(it) }
    }

    private fun hideContainerChildFragments(
        showContainerTransaction: FragmentTransaction,
        childFragmentList: List<Fragment?>?
    ) {
        childFragmentList?.forEach { if (it != null) showContainerTransaction.hide(it) }
    }

    /**
     * The top of the visible container's stack is its last tag. The result is null if that
     * container has no entry or that tag has no fragment yet.
     */
    fun getCurrentFragment(): Fragment? {
        return getContainerFragments(containerViewIdOnScreen)?.lastOrNull()
    }

    /**
     * Returns true only when the top fragment of the visible container exists and is not marked as
     * root. The root, an empty container and a missing fragment all leave the stack as it is and
     * return false.
     */
    fun popCurrentFragment(): Boolean {
        val containerFragments = getContainerFragments(containerViewIdOnScreen)
        if (!containerFragments.isNullOrEmpty()) {
            val currentFragment = containerFragments.last()
            if (currentFragment != null && !isFragmentRoot(currentFragment)) {
                removeFragment(currentFragment, containerViewIdOnScreen)
                return true
            }
        }
        return false
    }

    private fun isFragmentRoot(currentFragment: Fragment): Boolean {
        return (currentFragment as BaseFragment).isRoot
    }

    /**
     * Drops the tag from the map before the remove is committed, so the container's stack no
     * longer lists the fragment even while the transaction is pending. This remove is not added to
     * the back stack and does not call showContainer.
     */
    fun removeFragment(fragment: Fragment, containerViewId: Int) {
        removeFragmentTagFromMap(getFragmentTag(fragment), containerViewId)
        fragmentManager
            .beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    private fun getFragmentTag(currentFragment: Fragment): String? {
        return (currentFragment as BaseFragment).fragmentTag
    }

    private fun removeFragmentTagFromMap(fragmentTag: String?, containerViewId: Int) {
        // A null tag or a tag that is not in the list leaves the list unchanged.
        containerMap[containerViewId]?.remove(fragmentTag)
    }


    private fun isNotOnScreenContainer(containerViewId: Int): Boolean {
        return containerViewIdOnScreen != containerViewId
    }

    private fun isContainerEmpty(containerViewId: Int): Boolean {
        // A container whose tags have all been removed still has a key, so it counts as not empty
        // here.
        return !containerMap.containsKey(containerViewId)
    }

    /**
     * Three cases: if another container is visible and this one has no entry yet, a new
     * ShowCaseFragment root is added. If another container is visible and this one has an entry,
     * it is switched back to. If this container is already on screen, everything above its root is
     * removed, so pressing the showcase tab again returns to the root.
     */
    fun showShowcaseScreen() {
        val containerViewId = MainActivity_Container_Type.Showcase_Container.containerViewId
        if (isNotOnScreenContainer(containerViewId)) {
            if (isContainerEmpty(containerViewId)) {
                showCaseFragment = ShowCaseFragment()
                addFragment(containerViewId, showCaseFragment!!)
            } else {
                // Posted, like the add in addFragment, so the switch runs after adds that are
                // already queued.
                Handler().post { showContainer(containerViewId) }
            }
        } else {
            if (hasContainerChildFragments(containerViewId))
                popContainerChildFragments(containerViewId)
        }
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Keeps index 0, the root, and removes every fragment above it. Example: with
     * ShowCaseFragment_1, CatalogFragment_1 and ProductDetailsFragment_1, the last two are
     * removed. Fragments are collected first and removed afterwards because removeFragment changes
     * the same list that the loop indexes.
     */
    private fun popContainerChildFragments(containerViewId: Int) {
        containerMap[containerViewId]?.let {
            val containerChildCount: Int = it.size
            if (containerChildCount > 1) {
                val popFragments = mutableListOf<Fragment>()
                for (i in 1 until containerChildCount) {
                    getFragmentByTag(it[i])?.let { fragment ->
                        popFragments.add(fragment)
                    }
                }
                popFragments.forEach { removeFragment(it, containerViewId) }
            }
        }
    }

    /**
     * True only when the container holds more than its root fragment.
     */
    private fun hasContainerChildFragments(containerViewId: Int): Boolean {
        return containerMap.containsKey(containerViewId)
                && ((containerMap[containerViewId]?.size ?: 0) > 1)
    }

    /**
     * Synchronized on this ScreenManager instance. Unlike the showcase root, the cart fragment
     * instance is kept in cartFragment and reused when the container is filled again.
     */
    @Synchronized
    fun showCartScreen() {
        val containerViewId = MainActivity_Container_Type.Cart_Container.containerViewId
        if (isNotOnScreenContainer(containerViewId)) {
            if (isContainerEmpty(containerViewId)) {
                if (cartFragment == null) cartFragment = CartFragment()
                addFragment(containerViewId, cartFragment!!)
            } else {
                showContainer(containerViewId)
            }
        } else {
            // With the cart already on screen, tapping it again removes everything above the cart
            // root without checking whether any children exist.
            popContainerChildFragments(containerViewId)
        }
        // Runs on every call. When the container was empty, the add is still posted at this point,
        // so the map has no entry for it yet and nothing is removed.
        cartRemoveSpecialChildFragments(containerViewId)
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @Synchronized
    private fun cartRemoveSpecialChildFragments(containerViewId: Int) {
        if(hasContainerChildFragments(containerViewId)) {
            var specialFlag = false
            LogUtils.dFile("UI", "has_Container_Child_Fragments")
            val list = containerMap[containerViewId]
            LogUtils.dFile("UI", list.toString())
            list?.forEach {
                when (getFragmentByTag(it)) {
                    is ProductDetailsFragment -> specialFlag = true
                    is OrderPaymentFragment -> specialFlag = true
                    is OrderFinishedFragment -> specialFlag = true
                    is OrderFailedFragment -> specialFlag = true
                }
            }
            if (specialFlag) popContainerChildFragments(containerViewId)
        }
    }

    /**
     * Always adds a new CatalogFragment to the given container. init runs after addFragment but
     * before the posted add executes. The showNew parameter is not read here.
     */
    fun showCatalogScreen(containerViewId: Int, showNew: Boolean = false) {
        catalogFragment = CatalogFragment()
        addFragment(
            containerViewId, catalogFragment!!
        )
        catalogFragment!!.init(containerViewId)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Like the catalog, builds a new fragment every time and initialises it after queuing the add.
     */
    fun showCollectionsScreen(containerViewId: Int) {
        collectionsFragment = CollectionsFragment()
        addFragment(containerViewId, collectionsFragment!!)
        collectionsFragment!!.init(containerViewId)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * init runs before the add, and the listener and root flag are passed to the fragment. The
     * orientation is left unchanged.
     */
    fun showChooseCountryScreen(containerViewId: Int, isRoot: Boolean, chooseCountryListener: ChooseCountryListener) {
        chooseCountryFragment = ChooseCountryFragment()
        chooseCountryFragment!!.init(containerViewId, chooseCountryListener, isRoot)
        addFragment(containerViewId, chooseCountryFragment!!)
    }

    /**
     * Unlike the showcase and cart, there is no check for the container already being on screen.
     * Once the profile container has an entry, each call removes everything above its root and
     * then shows it.
     */
    fun showProfileScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        if (isContainerEmpty(containerViewId)) {
            profileFragment = ProfileFragment()
            addFragment(
                containerViewId, profileFragment!!
            )
        } else {
            popContainerChildFragments(containerViewId)
            showContainer(containerViewId)
        }
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /** Profile Fragments */
    fun showUserInfoScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        if (userInfoFragment == null) userInfoFragment =
            UserInfoFragment().also { it.init(-1) }
        if (countAddedInstancesToMap(containerViewId, userInfoFragment!!) <= 0) {
            addFragment(
                containerViewId,
                userInfoFragment!!
            )
            mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Adds a new RuleFragment for each rule, so opening several rules stacks them with tags
     * numbered by the count of matching tags.
     */
    fun showRuleScreen(containerViewId: Int, rule: GetRulesResult.Rule) {
        ruleFragment = RuleFragment()
        ruleFragment!!.init(containerViewId, rule)
        addFragment(containerViewId, ruleFragment!!)
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Reuses one MyOrdersFragment and adds it only if no tag of that class is in the profile
     * container. The count sees only adds already run, and the tag guard in addFragment catches a
     * second request that is still posted.
     */
    @Synchronized
    fun showMyOrdersScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        if (myOrdersFragment == null) myOrdersFragment = MyOrdersFragment()
        myOrdersFragment?.apply {
            if (countAddedInstancesToMap(containerViewId, this) <= 0) {
                addFragment(
                    containerViewId, this
                )
                this@ScreenManager.mainActivity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Creates a new TrackOrderFragment on every call, with no check for an existing one.
     */
    @Synchronized
    fun showTrackOrderScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        trackOrderFragment = TrackOrderFragment()
        addFragment(containerViewId, trackOrderFragment!!)
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Shown in the splash-screen container. The fragment is created once and its containerViewId
     * is set directly rather than through init, and it is added only when no copy is already
     * listed there.
     */
    @Synchronized
    fun showServerErrorScreen() {
        val containerViewId =
            MainActivity_Container_Type.Splashscreen_Container.containerViewId
        if (serverErrorFragment == null) {
            serverErrorFragment = ServerErrorFragment()
            serverErrorFragment!!.containerViewId = containerViewId
        }
        serverErrorFragment?.apply {
            if (countAddedInstancesToMap(containerViewId, this) <= 0) {
                addFragment(
                    containerViewId, this
                )
                this@ScreenManager.mainActivity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Builds a fresh details screen from a cart item, with a null url turned into an empty string.
     * It does not set the orientation.
     */
    fun showProductDetailScreen(productDomain: CartInfoResult.CartItem, containerViewId: Int) {
        ProductDetailsFragment().let {
            it.init(
                containerViewId,
                productDomain.productId,
                productDomain.name,
                productDomain.url.orEmpty()
            )

            addFragment(containerViewId, it)
        }
    }

    /**
     * Passes preferenceStorage to the fragment, the same store that notifyProductFavoriteChanged
     * updates.
     */
    fun showFavouriteProductsScreen(containerViewId: Int) {
        favouriteProductsFragment = FavouriteProductsFragment()
        favouriteProductsFragment!!.init(
            containerViewId,
            preferenceStorage
        )

        addFragment(containerViewId, favouriteProductsFragment!!)
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showDeliveryScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        deliveryFragment = DeliveryFragment()
        deliveryFragment!!.init(containerViewId)
        addFragment(containerViewId, deliveryFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The isRf flag is passed through to the fragment's init unchanged.
     */
    fun showDeliveryDetailsScreen(isRf: Boolean) {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        deliveryDetailsFragment = DeliveryDetailsFragment()
        deliveryDetailsFragment!!.init(containerViewId, isRf)
        addFragment(
            containerViewId,
            deliveryDetailsFragment!!
        )

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showLogonSmsScreen(containerViewId: Int) {
        logonSmsFragment = LogonSmsFragment()
        logonSmsFragment!!.init(containerViewId)
        addFragment(containerViewId, logonSmsFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showAboutScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        aboutFragment = AboutFragment()
        aboutFragment!!.init(containerViewId)
        addFragment(containerViewId, aboutFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Gives the code-entry screen the login result and the phone number, which may be null.
     */
    fun showSmsCodeScreen(loginResult: LoginResult, phone: String?, containerViewId: Int) {
        smsCodeFragment = SmsCodeFragment()
        smsCodeFragment!!.init(containerViewId, loginResult, phone)
        addFragment(containerViewId, smsCodeFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Passes the phone number and the code, which may be null, to the parameters screen.
     */
    fun showLogonParamsScreen(containerViewId: Int, phone: String, otp: String?) {
        logonParamsFragment = LogonParamsFragment()
        logonParamsFragment!!.init(containerViewId, phone, otp)
        addFragment(containerViewId, logonParamsFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Always opened in the profile container, unlike the SMS logon screen, whose container the
     * caller supplies.
     */
    fun showLogonEmailScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        logonEmailFragment = LogonEmailFragment()
        logonEmailFragment!!.init(containerViewId)
        addFragment(containerViewId, logonEmailFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The caller chooses the container and whether the fragment shows its navigation bar.
     */
    fun showTermsScreen(containerViewId: Int, showNavBar: Boolean) {
        termsFragment = TermsFragment()
        termsFragment!!.init(containerViewId, showNavBar)
        addFragment(containerViewId, termsFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showInfoScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        infoFragment = InfoFragment()
        infoFragment!!.init(containerViewId)
        addFragment(containerViewId, infoFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showConditionsScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        conditionsFragment = ConditionsFragment()
        conditionsFragment!!.init(containerViewId)
        addFragment(containerViewId, conditionsFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showGetSizeScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        getSizeFragment = GetSizeFragment()
        getSizeFragment!!.init(containerViewId)
        addFragment(containerViewId, getSizeFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showFaqScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        faqFragment = FaqFragment()
        faqFragment!!.init(containerViewId)
        addFragment(containerViewId, faqFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showRulesScreen() {
        val containerViewId = MainActivity_Container_Type.Profile_Container.containerViewId
        rulesFragment = RulesFragment()
        rulesFragment!!.init(containerViewId)
        addFragment(containerViewId, rulesFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Each call adds a new instance to the given container, the same as the register success
     * screen below.
     */
    fun showAuthSuccessScreen(containerViewId: Int) {
        authSuccessFragment = AuthSuccessFragment()
        authSuccessFragment!!.init(containerViewId)
        addFragment(containerViewId, authSuccessFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun showRegisterSuccessScreen(containerViewId: Int) {
        registerSuccessFragment = RegisterSuccessFragment()
        registerSuccessFragment!!.init(containerViewId)
        addFragment(containerViewId, registerSuccessFragment!!)

        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * If the broadcast container is already on screen, nothing is added or removed. This is the
     * only screen here that sets SCREEN_ORIENTATION_SENSOR, so the device may rotate while it is
     * shown.
     */
    fun showBroadcastScreen() {
        val containerViewId = MainActivity_Container_Type.Broadcast_Container.containerViewId
        if (isNotOnScreenContainer(containerViewId)) {
            if (isContainerEmpty(containerViewId)) {
                broadcastFragment = BroadcastFragment()
                broadcastFragment!!.init(MainActivity_Container_Type.Broadcast_Container.containerViewId)
                addFragment(containerViewId, broadcastFragment!!)
            } else {
                showContainer(containerViewId)
            }
        }
        mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Adds the product id to the stored favourites when the product is marked as favourite and
     * removes it otherwise, then saves the collection. Only after that is the change sent on
     * productFavoriteChangeNotifier, so observers reading preferenceStorage inside onNext get the
     * updated set.
     */
    fun notifyProductFavoriteChanged(changedProduct: ProductResult) {
        preferenceStorage.getFavouriteProducts().let {
            when {
                changedProduct.isFavourite -> {
                    it.add(changedProduct.id)
                }
                else -> {
                    it.remove(changedProduct.id)
                }
            }

            LogUtils.dFile("DATA", "fp=${it}")

            // The mutated collection is saved back so setFavouriteProducts runs with the updated
            // value.
            preferenceStorage.setFavouriteProducts(it)
        }

        // Sends the same ProductResult object that came in, with its isFavourite flag unchanged.
        productFavoriteChangeNotifier.onNext(changedProduct)
    }
}
