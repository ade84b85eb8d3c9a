/*
 * Mutable product record holding ids, flags, text, prices and lists of custom sorts, parameters
 * and picture URLs; toString inlines each nested item's own output into one indented block.
 */
package ru.lornera.android.data.remote.models.xml_parse

class Product_XML() {
    var id: Int = 0
    var availability: Boolean = false
    var categoryId: Int = 0
    var collectionId: Int = 0
    /**
     * Currency is referenced by a String, the same type as Currency_XML.xml_Id, unlike the Int
     * category and collection ids.
     */
    var currencyId: String = ""
    var customSorts: MutableList<Product_CustomSort_XML> = mutableListOf()
    var delivery: Boolean = false
    var description: String = ""
    var manufacturer_warranty: Boolean = false
    var model: String = ""
    var name: String = ""
    var params: MutableList<Product_Param_XML> = mutableListOf()
    var pickup: Boolean = false
    var pictureUrls: MutableList<String> = mutableListOf()
    var price: Double = 0.0
    /**
     * The only nullable field, null by default, and a Long where price is a Double.
     */
    var oldPrice: Long? = null
    var store: Boolean = false
    var url: String = ""
    var vendor: String = ""
    var vendorCode: String = ""

    /**
     * Every field except oldPrice is printed; lists show their elements through each element's own
     * toString.
     */
    override fun toString(): String {
        return "\n" +
                "Product_XML\n\t(\n\t\t" +
                "id=$id,\n\t\t" +
                "availability='$availability',\n\t\t" +
                "categoryId='$categoryId',\n\t\t" +
                "collectionId='$collectionId',\n\t\t" +
                "currencyId='$currencyId',\n\t\t" +
                "customSorts='$customSorts'\n\t\t" +
                "delivery='$delivery',\n\t\t" +
                "description='$description',\n\t\t" +
                "manufacturer_warranty='$manufacturer_warranty'\n\t\t" +
                "model='$model',\n\t\t" +
                "name='$name',\n\t\t" +
                "params='$params'\n\t\t" +
                "pickup='$pickup',\n\t\t" +
                "pictureUrls='$pictureUrls',\n\t\t" +
                "price=$price,\n\t\t" +
                "store='$store',\n\t\t" +
                "url=$url,\n\t\t" +
                "vendor=$vendor,\n\t\t" +
                "vendorCode=$vendorCode,\n\t" +
                ")"
    }
}
