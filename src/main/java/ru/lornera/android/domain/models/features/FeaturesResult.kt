/*
 * Builds an insertion-ordered map from string keys to inner maps of string keys to arbitrary
 * values, filled from a network response by fromNetwork.
 */
package ru.lornera.android.domain.models.features

import ru.lornera.android.data.remote.models.api.features.FeaturesResponse

class FeaturesResult : LinkedHashMap<String, LinkedHashMap<String, Any>>() {
    companion object {
        fun fromNetwork(featuresResponse: FeaturesResponse): FeaturesResult {
            val featuresResult = FeaturesResult()
            @Suppress("UNCHECKED_CAST")
            featuresResult.putAll(featuresResponse as Map<String, LinkedHashMap<String, Any>>)
            return featuresResult
        }
    }
}
