/*
 * Mutable category record whose fields start at zero or empty, printed by toString as an indented
 * multi-line block.
 */
package ru.lornera.android.data.remote.models.xml_parse

class Category_XML {
    var id: Int = 0

    /**
     * Mutable list, empty by default, holding this category's Product_XML items.
     */
    var products: MutableList<Product_XML> = mutableListOf()


    var img_Link: String = ""

    var name: String = ""


    override fun toString(): String {
        return "\n" +
                "Category_XML\n\t" +
                "(\n\t\t" +
                "id=$id,\n\t\t" +
                "products=$products,\n\t\t" +
                "img_Link='$img_Link',\n\t\t" +
                "name='$name'\n\t" +
                ")"
    }


}
