/*
 * Domain list of video banner strings built from the network response.
 */
package ru.lornera.android.domain.models.banner

import ru.lornera.android.data.remote.models.api.banner.GetVideoBannerResponse

class GetVideoBannerResult : ArrayList<String>() {
    companion object {
        fun fromNetwork(response: GetVideoBannerResponse): GetVideoBannerResult {
            return GetVideoBannerResult().apply {
                // The response is a String collection, so its entries are copied in order.
                addAll(response)
            }
        }
    }
}
