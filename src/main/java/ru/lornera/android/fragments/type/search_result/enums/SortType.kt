/*
 * Defines the sort orders, each pairing two label resources with an xmlName key.
 */
package ru.lornera.android.fragments.type.search_result.enums

import ru.lornera.android.R

/**
 * typeId equals each entry's ordinal, 0 to 6; both label fields hold string resource ids.
 */
enum class SortType(val typeId: Int, val displayLabel: Int, val displayLabelSearch: Int, val xmlName: String) {
    POPULAR(0, R.string.sort_popular, R.string.sort_popular_lbl, "popularity"),
    ACTIVATED_AT(1, R.string.sort_activated_at, R.string.sort_activated_at_lbl, "activated_at"),
    /**
     * xmlName repeats across directions: CHEAP_FIRST and EXPENSIVE_FIRST both use price, and both
     * discount entries use discount, so only the entry itself tells ascending from descending.
     */
    CHEAP_FIRST(2, R.string.sort_cheap_first, R.string.sort_cheap_first_lbl, "price"),
    EXPENSIVE_FIRST(3, R.string.sort_expensive_first, R.string.sort_expensive_first_lbl, "price"),
    DISCOUNT_ASC(4, R.string.sort_discount_asc, R.string.sort_discount_asc_lbl, "discount"),
    DISCOUNT_DESC(5, R.string.sort_discount_desc, R.string.sort_discount_desc_lbl, "discount"),
    RATING(6, R.string.sort_rating, R.string.sort_rating_lbl, "rating")
}
