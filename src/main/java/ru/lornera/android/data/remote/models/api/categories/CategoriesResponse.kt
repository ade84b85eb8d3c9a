/*
 * Gson can parse a top-level JSON array straight into CategoriesResponse because the class extends
 * ArrayList of Category; isCollection and picture are nullable, so a missing key leaves them null.
 */
package ru.lornera.android.data.remote.models.api.categories

import com.google.gson.annotations.SerializedName

class CategoriesResponse : ArrayList<CategoriesResponse.Category>(){
    data class Category(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("latin_name") val latinName: String,
        @SerializedName("is_collection") val isCollection: Int?,
        @SerializedName("picture") val picture: String?
    )
}
