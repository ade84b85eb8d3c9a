/*
 * Shows a catalog screen: a toolbar with a search field, and a list of category cards grouped into
 * rows. On view creation it wires up the toolbar, subscribes to the view model's category LiveData
 * and starts loading. When categories arrive, it picks a fixed set of them by name, renames them,
 * gives them icons and hands the grouped rows to the adapter. A category click or a search submit
 * opens a SearchResultFragment in the same container through the screen manager, and back removes
 * this screen through that manager; both need init to have set the container id first.
 */
package ru.lornera.android.fragments.type.catalog

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.adapters.catalog.CatalogListAdapter
import ru.lornera.android.adapters.catalog.viewholders.CatalogViewHolderType
import ru.lornera.android.adapters.common.interfaces.CategoryClickListener
import ru.lornera.android.adapters.search_result.interfaces.SearchClickListener
import ru.lornera.android.domain.models.categories.CategoriesResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.helpers.ui.convertDpToPx
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils
import ru.lornera.android.viewmodels.CatalogViewModel
import java.util.Locale

class CatalogFragment : BaseFragment(), CategoryClickListener, SearchClickListener, OnLoadMoreListener {
    override fun getLayoutId(): Int {
        return R.layout.catalog_fragment
    }

    /**
     * Container id used for every add and remove call; it stays 0 until init is called.
     */
    private var containerViewId: Int = 0
    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    var screenManager: ScreenManager? = null
    private lateinit var catalogListAdapter: CatalogListAdapter
    private val viewModel by inject<CatalogViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isRoot = true

        // updateList needs the adapter built by setupList. LiveData observers bound to
        // viewLifecycleOwner only deliver once that lifecycle is started, which happens after this
        // method returns.
        setupScreenManager()
        setupToolbar()
        setupViewModel()
        setupList()
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {

        // ui toolbar
        (requireView().findViewById(R.id.btn_back) as FrameLayout).setOnClickListener { goBack() }
        (requireView().findViewById(R.id.btn_share) as FrameLayout).visibility = View.GONE

        // Sets the search field's end margin to 24dp in pixels. If there is no context, the margin
        // stays unchanged, but the params are still reassigned.
        val lp = (requireView().findViewById(R.id.txt_search) as EditText).layoutParams as ConstraintLayout.LayoutParams
        context?.let { contextN ->
            lp.marginEnd = convertDpToPx(contextN, 24f).toInt()
        }
        (requireView().findViewById(R.id.txt_search) as EditText).layoutParams = lp

        (requireView().findViewById(R.id.img_search) as AppCompatImageView).setOnClickListener {
            // The icon and the keyboard search action both pass the raw text, which may be empty.
            onSearchClickListener((requireView().findViewById(R.id.txt_search) as EditText).text.toString())
        }

        (requireView().findViewById(R.id.txt_search) as EditText).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClickListener((requireView().findViewById(R.id.txt_search) as EditText).text.toString())
                // Returning true consumes the search action; any other action returns false so the
                // default handling runs.
                return@setOnEditorActionListener true
            }
            false
        }

    }

    /**
     * Back is always reported as handled, even when no screen manager is set and nothing is
     * removed.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    private fun goBack() {
        // remove this fragment
        screenManager?.let {
            it.removeFragment(this, containerViewId)
        }
    }

    /**
     * The adapter starts with empty lists; updateList fills them once categories load. If there is
     * no baseActivity, no adapter is created.
     */
    private fun setupList() {
        val viewTypes = mutableListOf<CatalogViewHolderType>()
        val data = mutableListOf<List<CategoriesResult.Category>>()
        this.baseActivity?.let {
            catalogListAdapter = CatalogListAdapter(
                viewTypes, data, this, this, it.analyticsEvents
            )

            val catalogListView = requireView().findViewById(R.id.catalog_List) as RecyclerView
            catalogListView.adapter = catalogListAdapter
            catalogListView.setHasFixedSize(true)
        }
    }

    /**
     * viewTypes always begins with a TITLE entry, followed by one CATEGORY entry per non-empty
     * row. For example, if only "серьги" and "цепочки" match, data holds two rows and viewTypes is
     * [TITLE, CATEGORY, CATEGORY].
     */
    private fun updateList(categoryList: List<CategoriesResult.Category>) {
        val viewTypes = mutableListOf<CatalogViewHolderType>()
        viewTypes.add(CatalogViewHolderType.TITLE_TYPE)

        val data = mutableListOf<MutableList<CategoriesResult.Category>>()

        for (category in categoryList) {
            LogUtils.dFile("DATA", category.name + ":" + category.id + ":" + category.latinName)
        }

        // лист 1: каталог, серьги, кольца
        val list_1 = mutableListOf<CategoriesResult.Category>()
        addItemToList(categoryList, list_1, "каталог", "Все украшения",
            R.drawable.ic_catalog_all
        )
        addItemToList(categoryList, list_1, "серьги", "Серьги",
            R.drawable.ic_earrings
        )
        addItemToList(categoryList, list_1, "кольца", "Кольца",
            R.drawable.ic_rings
        )
        // Rows with no matched category are dropped, so no empty row reaches the adapter.
        if (list_1.isNotEmpty()) {
            data.add(list_1)
        }

        // лист 2: люкс, цепочки, подвески
        val list_2 = mutableListOf<CategoriesResult.Category>()
        addItemToList(
            categoryList, list_2, "люкс", "Luxe",
            R.drawable.ic_catalog_luxe
        )
        addItemToList(
            categoryList,
            list_2,
            "цепочки",
            "Цепи",
            R.drawable.ic_chains
        )
        addItemToList(
            categoryList, list_2, "подвески", "Подвески",
            R.drawable.ic_pendants
        )
        if (list_2.isNotEmpty()) {
            data.add(list_2)
        }


        // лист 3: браслеты, колье
        val list_3 = mutableListOf<CategoriesResult.Category>()
        addItemToList(categoryList, list_3, "браслеты", "Браслеты",
            R.drawable.ic_bracelet
        )
        addItemToList(categoryList, list_3, "колье", "Колье",
            R.drawable.ic_necklace
        )
        if (list_3.isNotEmpty()) {
            data.add(list_3)
        }

        for (item in data) {
            viewTypes.add(CatalogViewHolderType.CATEGORY_TYPE)
        }

        catalogListAdapter.update(viewTypes, data)
        hideProgressBar()
    }

    private fun addItemToList(
        categoryList: List<CategoriesResult.Category>,
        listItem: MutableList<CategoriesResult.Category>,
        searchName: String,
        displayName: String,
        iconId: Int
    ) {
        // Takes the first non-collection category whose lowercased name contains searchName as a
        // substring. For example, "Серьги с камнем" matches "серьги". Only that first match is
        // used, and names with no match add nothing.
        val category = categoryList.firstOrNull {
            it.isCollection == null && it.name.toLowerCase(Locale.ROOT).contains(searchName)
        }
        if (category != null) {
            // Changes the shared Category object in place, so the list held by the view model now
            // carries the display name and icon too. A category whose name contains two search
            // names can be added twice.
            category.name = displayName
            category.iconId = iconId
            listItem.add(category)
        }
    }

    /**
     * INIT VIEW MODEL
     */
    private fun setupViewModel() {
        setupObservers()

        // The progress bar stays visible until the observer gets a result. It is hidden both after
        // a successful update and on a null or empty list.
        showProgressBar()
        viewModel.init()
    }

    private fun setupObservers() {
        viewModel.getCategories().observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer<List<CategoriesResult.Category>?> { list ->
                if (list != null && list.isNotEmpty()) {
                    updateList(list)
                } else {
                    hideProgressBar()
                }
            })
    }

    override fun onCategoryClick(category: CategoriesResult.Category) {
        // open search result
        val fragment = SearchResultFragment()
        // Requires the country LiveData to already hold a value. The category is passed with an
        // empty search string.
        fragment.init(containerViewId, null, category, "", viewModel.getCountry().value!!)
        screenManager?.let {
            it.addFragment(containerViewId, fragment)
        }

        // The analytics event is sent after the navigation request, with the category id as a
        // string.
        baseActivity?.analyticsEvents?.categoryClickEvent(category.id.toString())
    }

    override fun onSearchClickListener(value: String) {
        // The keyboard is hidden before the result screen is added. The query is passed with no
        // category.
        baseActivity?.let { it.hideSoftKeyboard(it) }

        val fragment = SearchResultFragment()
        fragment.init(containerViewId, null, null, value, viewModel.getCountry().value!!)
        screenManager?.let {
            it.addFragment(containerViewId, fragment)
        }
    }

    /**
     * Moves the current page forward by one, for example from 3 to 4. Nothing changes while the
     * page value is null.
     */
    override fun onLoadMore() {
        viewModel.getCurPage().value?.let { value ->
            viewModel.getCurPage().value = value + 1
        }
    }
}
