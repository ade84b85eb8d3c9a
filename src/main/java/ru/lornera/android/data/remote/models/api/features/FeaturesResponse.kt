/*
 * Reads a features reply as a JSON object of nested objects, keeping keys in insertion order.
 */
package ru.lornera.android.data.remote.models.api.features

class FeaturesResponse: LinkedHashMap<String, LinkedHashMap<String?, Any?>>()
