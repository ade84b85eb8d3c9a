/*
 * Callback for a tapped product image: its position plus the image, video and preview-video lists.
 */
package ru.lornera.android.adapters.common.interfaces

interface ProductDetailsImageClickListener {
    fun onProductDetailsImageClick(position: Int,
                                   productImages: List<String>,
                                   videoList: List<String>,
                                   previewVideoList: List<String>)
}
