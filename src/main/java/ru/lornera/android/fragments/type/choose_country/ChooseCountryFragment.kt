/*
 * Shows a list of countries loaded through the injected view model and lets the user pick one.
 * onViewCreated wires things in a fixed order: it looks up the screen manager, registers the
 * observer and requests countries, builds the list and hides the bottom bar. A pick closes the
 * fragment, restores the bottom bar and passes the country on to the listener given to init and to
 * the screen manager's countryChangeNotifier. init must run before the user can choose a country.
 */
package ru.lornera.android.fragments.type.choose_country

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.choose_country.ChooseCountryListAdapter
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.ChooseCountryViewModel

class ChooseCountryFragment : BaseFragment(), ChooseCountryListener {

    private val viewModel: ChooseCountryViewModel by inject()

    /**
     * Stays 0 until init sets it, and is the container id handed to removeFragment when closing.
     */
    private var containerViewId = 0
    private lateinit var chooseCountryListAdapter: ChooseCountryListAdapter
    /**
     * Is lateinit, so onChooseCountry throws if init was never called.
     */
    private lateinit var chooseCountryListener: ChooseCountryListener

    /**
     * Is null until setupScreenManager runs, or when there is no mainActivity; every use is
     * null-safe, so navigation and notification calls are then skipped.
     */
    var screenManager: ScreenManager? = null

    override fun getLayoutId(): Int = R.layout.choose_country_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        // The observer is registered before setupList creates the adapter, but LiveData only
        // delivers once the view lifecycle is started, which is after onViewCreated returns.
        setupViewModel()
        setupList()
        setupBottomNavBar()
    }

    /**
     * Must be called before the fragment is shown; isRoot is stored in the BaseFragment state.
     */
    fun init(containerViewId: Int, chooseCountryListener: ChooseCountryListener, isRoot: Boolean) {
        this.containerViewId = containerViewId
        this.chooseCountryListener = chooseCountryListener

        this.isRoot = isRoot
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    private fun setupList() {
        // Starts empty; the countries observer fills it with update.
        chooseCountryListAdapter = ChooseCountryListAdapter(mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.choose_country_List).apply {
            adapter = chooseCountryListAdapter
            setHasFixedSize(true)
        }.also {
            addDecorationToList(it)
        }
    }

    private fun addDecorationToList(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
    }

    /**
     * Returning true reports the back press as handled, so it only closes this fragment.
     */
    override fun onBackPressed(): Boolean {
        closeFragment()
        return true
    }

    override fun onDestroyView() {
        hideProgressBar()
        super.onDestroyView()
    }

    //BottomNavBar START
    private fun closeFragment() {
        // Reverses setupBottomNavBar, so every exit path through here shows the bottom bar again.
        screenManager?.removeFragment(this, containerViewId)
        (activity as? MainActivity)?.showBottomNavbar()
    }

    private fun setupBottomNavBar() {
        (activity as? MainActivity)?.hideBottomNavbar()
    }

    //BottomNavBar END

    //ViewModel START
    private fun setupViewModel() {
        setupObservers()
        viewModel.getCountries()
    }

    private fun setupObservers() {
        // Is bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        viewModel.countries.observe(viewLifecycleOwner, Observer { countries ->
            chooseCountryListAdapter.update(countries)
        })

    }
    //ViewModel END

    // ChooseCountryListener START
    override fun onChooseCountry(chosenCountry: CountriesResult.Country) {
        LogUtils.dFile(
            "USER_LOCATION",
            "change country: ${chosenCountry.iso}"
        )
        // Closes the screen first, then tells the caller's listener, then broadcasts the country;
        // the broadcast is skipped when screenManager is null.
        closeFragment()
        chooseCountryListener.onChooseCountry(chosenCountry)
        screenManager?.countryChangeNotifier?.onNext(chosenCountry)
    }

    // ChooseCountryListener END

}
