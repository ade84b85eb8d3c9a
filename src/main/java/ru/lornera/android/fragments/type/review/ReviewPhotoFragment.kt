/*
 * Shows review photos in a swipeable pager, starting at the tapped photo, with the toolbar title
 * giving the current photo number and the total. init must supply the container id, start index
 * and image list before the view is created. onViewCreated sets the title from the start index,
 * then builds the pager, which keeps the title in step as pages change. Back removes the fragment
 * from the container through the screen manager taken from mainActivity.
 */
package ru.lornera.android.fragments.type.review

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.review.ReviewPhotoViewPagerAdapter
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class ReviewPhotoFragment : BaseFragment() {

    private var containerViewId = 0
    private var position = 0
    private lateinit var productImages: List<String>
    private var screenManager: ScreenManager? = null

    override fun getLayoutId(): Int = R.layout.review_photo_fragment

    fun init(containerViewId: Int, position: Int, productImages: List<String>) {
        this.containerViewId = containerViewId
        this.position = position
        this.productImages = productImages
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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
        displaySelectedImagePosition(position)
    }

    private fun fillList() {
        val pager = requireView().findViewById<ViewPager2>(R.id.review_photo_pager)
        pager.adapter = ReviewPhotoViewPagerAdapter(productImages)
        // A negative index leaves the pager on its first page; the jump skips the scroll
        // animation.
        if (position >= 0) {
            pager.setCurrentItem(position, false)
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // This position is the newly selected page and shadows the field, which keeps the
            // starting index.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                displaySelectedImagePosition(position)
            }
        })
    }

    private fun displaySelectedImagePosition(position: Int) {
        val fragmentTitle = requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle)
        // Shown as one-based: index 2 of 5 images passes 3 and 5 to the string.
        fragmentTitle.text =
            getString(R.string.label_photo_review, position + 1, productImages.size)
    }

    private fun setupBackButton() {
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

}
