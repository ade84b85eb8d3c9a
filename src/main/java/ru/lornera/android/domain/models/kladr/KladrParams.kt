/*
 * Bundles the inputs for one КЛАДЕР api lookup: search text, nullable city and street ids, a
 * content type, and offset/limit paging; contentType is a plain String, so nothing limits it to
 * the companion constants.
 */
package ru.lornera.android.domain.models.kladr

/**
 * Данными для api КЛАДЕР
 */
data class KladrParams(
    val query: String,
    val cityId: String?,
    val streetId: String?,
    val contentType: String,
    val offset: Int,
    val limit: Int
) {
    companion object {
        const val CONTENT_TYPE_REGION = "region"
        const val CONTENT_TYPE_DISTRICT = "district"
        const val CONTENT_TYPE_CITY = "city"
        const val CONTENT_TYPE_STREET = "street"
        const val CONTENT_TYPE_BUILDING = "building"
    }
}
