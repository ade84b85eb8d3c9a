/*
 * Data class bundling four mutable lists of categories, collections, currencies and products, each
 * empty by default.
 */
package ru.lornera.android.data.remote.models.xml_parse

/**
 * Generated equals compares the lists, but their element classes keep identity equality, so two
 * caches compare equal only when they hold the same element objects in the same order.
 */
data class Parsed_Cache_XML(
    var categories: MutableList<Category_XML> = mutableListOf(),
    var collections: MutableList<Collection_XML> = mutableListOf(),
    var currencies: MutableList<Currency_XML> = mutableListOf(),
    var products: MutableList<Product_XML> = mutableListOf()
) {
    override fun toString(): String {
        return "Parsed_Cache_XML\n\t(\n\t\t" +
                "categories=$categories,\n\t\t" +
                "collections=$collections,\n\t\t" +
                "currencies=$currencies,\n\t\t" +
                "products=$products" +
                "\n\t)"

    }


}
