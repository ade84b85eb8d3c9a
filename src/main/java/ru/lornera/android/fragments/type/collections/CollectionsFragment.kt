/*
 * Shows a paged list of collections and opens a search result screen when one is tapped. Paging is
 * driven by the view model's current page LiveData: every page value it emits triggers
 * fetchCollections. Scrolling near the end calls onLoadMore, which raises the page by one. The
 * adapter's loading flag blocks repeat requests until updateList clears it. The progress bar is
 * shown on start and hidden whenever a result arrives, empty or not.
 */
package ru.lornera.android.fragments.type.collections

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.adapters.collections.CollectionListAdapter
import ru.lornera.android.adapters.showcase.interfaces.CollectionClickListener
import ru.lornera.android.domain.models.collections.CollectionsResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.fragments.interfaces.OnLoadMoreListener
import ru.lornera.android.fragments.type.search_result.SearchResultFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.CollectionsViewModel

class CollectionsFragment : BaseFragment(), CollectionClickListener, OnLoadMoreListener {
    private val viewModel: CollectionsViewModel by inject()

    private var containerViewId = 0
    private lateinit var collectionListAdapter: CollectionListAdapter

    var screenManager: ScreenManager? = null

    override fun getLayoutId(): Int = R.layout.collections_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This screen always marks itself as root, whatever the caller set.
        isRoot = true

        setupScreenManager()
        setupToolbar()
        setupViewModel()
        setupList()
    }

    /**
     * Sets the container used both to remove this fragment and to add the search result screen; it
     * stays 0 if never called.
     */
    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        with(requireView()) {
            findViewById<FrameLayout>(R.id.search_result_backButton_Wrapper).setOnClickListener { goBack() }
            findViewById<TextView>(R.id.search_result_toolbar_fragmentTitle).setText(R.string.label_collections)
        }
    }

    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupList() {
        val list = mutableListOf<CollectionsResult.Collection>()

        // The adapter and scroll listener are only created when a base activity is present.
        if (getBaseActivity() != null) {
            collectionListAdapter = CollectionListAdapter(
                list,
                this,
                this
            )
            requireView().findViewById<RecyclerView>(R.id.collection_List).apply {
                adapter = collectionListAdapter
                setHasFixedSize(true)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Worked example: with 20 items and visibleThreshold 5, reaching last
                        // visible position 15 gives 20 <= 20, so the next page is requested.
                        collectionListAdapter.totalItemCount = collectionListAdapter.itemCount
                        // Requires the list's layout manager to be a LinearLayoutManager,
                        // otherwise this cast throws.
                        collectionListAdapter.lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // Only downward scrolls count, and the loading flag stops further calls
                        // while a page is being fetched.
                        if (!collectionListAdapter.loading && dy > 0 &&
                            collectionListAdapter.totalItemCount <= collectionListAdapter.lastVisibleItem + collectionListAdapter.visibleThreshold) {
                            collectionListAdapter.onLoadMoreListener.onLoadMore()
                            // Stays true until updateList resets it after data arrives.
                            collectionListAdapter.loading = true
                        }
                    }
                })
            }
        }
    }

     private fun updateList(collections: MutableList<CollectionsResult.Collection>){
        collectionListAdapter.update(collections)
        collectionListAdapter.loading = false
        hideProgressBar()
    }

    //ViewModel START
    private fun setupViewModel() {
        setupObservers()
        showProgressBar()
        viewModel.init()
    }

    private fun setupObservers() {
        viewModel.getCollections().observe(viewLifecycleOwner, Observer {
            // A null or empty result leaves the list and the loading flag unchanged and only hides
            // the progress bar.
            if(!it.isNullOrEmpty())updateList(it.toMutableList())
            else hideProgressBar()
        })
        // Each emitted page value, including any initial one, starts a fetch for that page.
        viewModel.getCurPage().observe(viewLifecycleOwner, Observer {
            viewModel.fetchCollections()
        })
    }

    //ViewModel END



    //CollectionClickListener START
    override fun onCollectionClick(collection: CollectionsResult.Collection) {
        // Taps are ignored while the view model has no country value.
        viewModel.getCountry().value?.also {
            val screen = SearchResultFragment().apply {
                // The third and fourth arguments are passed as null and an empty string, and the
                // current country is passed last.
                init(containerViewId, collection, null, "", it)
            }

            screenManager?.addFragment(containerViewId, screen)
            // Logs the tap under the collection's name, and only when a base activity and its
            // analytics object exist.
            baseActivity?.analyticsEvents?.bannerClickEvent(collection.name)
        }
    }

    override fun onAllCollectionsClick() {}

    //CollectionClickListener END

    //OnLoadMoreListener START
    override fun onLoadMore() {
        // Raising the page value fires the observer above, which fetches the next page; for
        // example, page 1 becomes 2. Nothing happens while the page is null.
        viewModel.getCurPage().value?.let { viewModel.getCurPage().value = it + 1 }
    }
    //OnLoadMoreListener END

}
