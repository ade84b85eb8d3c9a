/*
 * Maps a network collections response into a domain list of Collection objects, each holding a
 * nested Slider. The outer fromNetwork walks the response in order. Collection.fromNetwork copies
 * each field and hands the nested slider to Slider.fromNetwork, and the result is appended to a
 * fresh list. Both nested types are Serializable, so a whole collection can be stored or passed on
 * at once.
 */
package ru.lornera.android.domain.models.collections

import java.io.Serializable

import ru.lornera.android.data.remote.models.api.collections.CollectionsResponse

class CollectionsResult: ArrayList<CollectionsResult.Collection>() {
    data class Collection(
        var url: String,
        var name: String,
        var description: String,
        var bannerImg: String?,
        var slider: Slider
    ): Serializable
    {
        data class Slider(
            var url: String?,
            var featureIds: List<Int>,
            var categoryIds: List<Int>,
            var orderBy: String,
            var orderByType: String,
            var page: Int,
            var limit: Int
        ): Serializable {
            companion object {
                /**
                 * Copies the response slider field for field; of the slider's fields only url may
                 * be null.
                 */
                fun fromNetwork(slider: CollectionsResponse.Collection.Slider) =
                    Slider(
                        slider.url,
                        slider.featureIds,
                        slider.categoryIds,
                        slider.orderBy,
                        slider.orderByType,
                        slider.page,
                        slider.limit
                    )
            }
        }

        companion object {
            fun fromNetwork(collection: CollectionsResponse.Collection) =
                Collection(
                    collection.url,
                    collection.name,
                    collection.description,
                    collection.bannerImg,
                    Slider.fromNetwork(collection.slider)
                )
        }
    }
    companion object {
        /**
         * An empty response yields an empty result, not null.
         */
        fun fromNetwork(collectionsResponse: CollectionsResponse): CollectionsResult {
            val result = CollectionsResult()
            collectionsResponse.forEach { collection ->
                result.add(Collection.fromNetwork(collection))
            }
            return result
        }
    }
}
