/*
 * Copies the network video response into a domain result, passing hasVideo and both URL lists over
 * as they are, with no checks or conversion.
 */
package ru.lornera.android.domain.models.video

import ru.lornera.android.data.remote.models.api.video.GetProductVideoResponse

/**
 * модель ответа видео
 */
class GetProductVideoResult (
    val hasVideo: Int,
    val videoUrl: List<String>,
    val previewUrl: List<String>
    ){

        companion object {
            fun fromNetwork(response: GetProductVideoResponse): GetProductVideoResult {
                return GetProductVideoResult(
                    response.hasVideo,
                    response.videoUrl,
                    response.previewUrl
                )
            }
        }


}
