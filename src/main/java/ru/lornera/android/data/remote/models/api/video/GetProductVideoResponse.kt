/*
 * Gson model of a product video reply: has_video arrives as an integer rather than a boolean, and
 * video and preview URLs each arrive as string lists.
 */
package ru.lornera.android.data.remote.models.api.video

import com.google.gson.annotations.SerializedName

data class GetProductVideoResponse(
    @SerializedName("has_video") val hasVideo: Int,
    @SerializedName("video_url") val videoUrl: List<String>,
    @SerializedName("preview_url") val previewUrl: List<String>,
)
