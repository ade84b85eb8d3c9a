/*
 * Callback through which a tapped category is handed to the receiver.
 */
package ru.lornera.android.adapters.common.interfaces

import ru.lornera.android.domain.models.categories.CategoriesResult

interface CategoryClickListener {
    fun onCategoryClick(category: CategoriesResult.Category)
}
