/*
 * Callback for a tapped review image, giving its position and the image list.
 */
package ru.lornera.android.adapters.common.interfaces

interface ReviewImageClickListener {
    fun onReviewImageClick(position: Int, productImages: List<String>)
}
