/*
 * Converts a network categories response into a domain list of Category objects. The outer
 * fromNetwork walks the response in order and maps each entry through Category.fromNetwork,
 * appending it to a fresh list.
 */
package ru.lornera.android.domain.models.categories

import java.io.Serializable

import ru.lornera.android.data.remote.models.api.categories.CategoriesResponse

class CategoriesResult : ArrayList<CategoriesResult.Category>() {
    data class Category(
        var id: Int,
        var name: String,
        var latinName: String,
        var isCollection: Int?,
        var picture: String?,
        var iconId: Int?
    ) : Serializable {
        /**
         * Builds a category locally: the collection flag and picture are null, and the int
         * argument goes into iconId.
         */
        constructor(id: Int, name: String, latinName: String, icon: Int) : this(id, name, latinName, null, null, icon)

        companion object {
            // Network categories carry no icon, so iconId is always null for categories built
            // here.
            fun fromNetwork(category: CategoriesResponse.Category): Category =
                Category(
                    category.id,
                    category.name,
                    category.latinName,
                    category.isCollection,
                    category.picture,
                    null
                )
        }
    }

    companion object {
        fun fromNetwork(categoriesResponse: CategoriesResponse): CategoriesResult {
            val result = CategoriesResult()
            categoriesResponse
                .forEach { category ->
                    result.add(Category.fromNetwork(category))
                }
            return result
        }
    }
}
