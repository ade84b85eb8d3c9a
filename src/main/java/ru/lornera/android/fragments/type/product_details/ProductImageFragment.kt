/*
 * Shows a full-screen gallery of one product's images and videos in a ViewPager2, with a position
 * counter and a close button. The caller must call init with the lists and the container id before
 * the view is created, because onViewCreated reads the lateinit lists. onViewCreated then takes
 * the activity's screen manager, wires the toolbar, fills the pager starting at the selected page,
 * and hides the bottom nav bar. The close button removes the fragment from its container and shows
 * the bar again.
 */
package ru.lornera.android.fragments.type.product_details

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.product_image.ProductImageViewPagerAdapter
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class ProductImageFragment : BaseFragment() {

    private var containerViewId: Int = 0
    /**
     * -1 means no page was chosen: the pager stays on its first page and the counter reads 0.
     */
    private var selectedImagePosition = -1

    private var productId = ""

    private lateinit var imageList: List<String>
    private lateinit var videoList: List<String>
    private lateinit var previewVideoList: List<String>

    var screenManager: ScreenManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupScreenManager()
        setupToolbar()
        setupViewPager()
        setupBottomNavBar()
    }

    fun init(
        containerViewId: Int,
        selectedImagePosition: Int,
        imageList: List<String>,
        videoList: List<String>,
        previewVideoList: List<String>,
        productId: String
    ) {
        this.containerViewId = containerViewId
        this.selectedImagePosition = selectedImagePosition
        this.imageList = imageList
        this.videoList = videoList
        this.previewVideoList = previewVideoList
        this.productId = productId
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
        setupImagePosition()
    }

    private fun setupBackButton() {
        view!!.findViewById<ImageView>(R.id.product_image_fragment_CloseButton)
            .setOnClickListener {
                // Removes this fragment from the container passed to init, then restores the
                // bottom nav bar that setupBottomNavBar hid.
                screenManager?.removeFragment(this, containerViewId)
                (baseActivity as MainActivity).showBottomNavbar()
            }
    }

    private fun setupImagePosition() {
        displaySelectedImagePosition(selectedImagePosition)
        // This view gets the image count, while displaySelectedImagePosition writes the one-based
        // index into the ImageInfo view; for example, position 2 of 5 images reads 3 and 5.
        view!!.findViewById<TextView>(R.id.product_image_fragment_CurrentImage_Position).text = imageList.size.toString()
    }

    private fun setupViewPager() {
        val viewPager = view!!.findViewById<ViewPager2>(R.id.product_image_fragment_ViewPager)
        viewPager.adapter = ProductImageViewPagerAdapter(imageList, videoList, previewVideoList)
        if (selectedImagePosition >= 0) {
            // Jumps without animation, so the gallery opens directly on the selected item.
            viewPager.setCurrentItem(selectedImagePosition, false)
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                displaySelectedImagePosition(position)

                // Only pages after the first are reported, once each time one is selected, tagged
                // with the product id set in init.
                if (position > 0) {
                    baseActivity?.apply {
                        analyticsEvents?.productInfoGalleryEvent(this@ProductImageFragment.productId)
                    }
                }
            }

        })
    }

    private fun setupBottomNavBar() {
        (baseActivity as MainActivity).hideBottomNavbar()
    }

    private fun displaySelectedImagePosition(position: Int) {
        view!!.findViewById<TextView>(R.id.product_image_fragment_ImageInfo_Position).text =
            (position + 1).toString()
    }

    // the pages are recycled, which lets their videos go
    override fun onDestroyView() {
        view!!.findViewById<ViewPager2>(R.id.product_image_fragment_ViewPager).adapter = null
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.product_image_fragment
}
