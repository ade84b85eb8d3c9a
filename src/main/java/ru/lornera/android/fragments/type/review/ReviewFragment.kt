/*
 * Shows a product's reviews in a list and lets the user open review photos. The host calls init
 * with a container id and the reviews before the view exists. onViewCreated then wires the toolbar
 * back button, shows the bottom bar and fills a RecyclerView. This fragment is the adapter's image
 * click listener, so a photo tap opens ReviewPhotoFragment in the same container. Both that and
 * back go through the cached screen manager.
 */
package ru.lornera.android.fragments.type.review

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.ReviewImageClickListener
import ru.lornera.android.adapters.review.ReviewListAdapter
import ru.lornera.android.domain.models.review.GetProductReviewResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class ReviewFragment : BaseFragment(), ReviewImageClickListener {

    private var containerViewId = 0
    private var screenManager: ScreenManager? = null
    /**
     * Set only by init; reading it before init throws, so init must run before the view is
     * created.
     */
    private lateinit var reviews: GetProductReviewResult

    override fun getLayoutId(): Int = R.layout.review_fragment

    fun init(containerViewId: Int, reviews: GetProductReviewResult) {
        this.containerViewId = containerViewId
        this.reviews = reviews
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen manager comes from mainActivity; if that yields null, back and photo
        // taps do nothing.
        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
        fillList()
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun fillList() {
        // Edits go to this copy, so the list passed to init keeps its order.
        val listReviews = GetProductReviewResult()
        listReviews.addAll(reviews)
        // Put the review counter on top of the list and drop the trailing item
        val reviewCount = listReviews.firstOrNull {
            it is GetProductReviewResult.ReviewCount
        }
        if (reviewCount != null) {
            // Example: [A, B, Count] becomes [Count, A, B, Count], then removeLast gives [Count,
            // A, B]. With no ReviewCount the list is shown as given.
            listReviews.add(0, reviewCount)
            listReviews.removeLast()
        }
        val reviewListAdapter = ReviewListAdapter(listReviews, this)
        requireView().findViewById<RecyclerView>(R.id.review_list).apply {
            adapter = reviewListAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text =
            getString(R.string.review_title)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * The cast requires a MainActivity host; any other activity makes it throw.
     */
    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    override fun onReviewImageClick(position: Int, productImages: List<String>) {
        val reviewPhotoFragment = ReviewPhotoFragment()
        reviewPhotoFragment.init(containerViewId, position, productImages)
        screenManager?.addFragment(containerViewId, reviewPhotoFragment)
    }

}
