/*
 * Mutable parameter record with name, offer id and value strings, all empty by default, printed by
 * toString as an indented block.
 */
package ru.lornera.android.data.remote.models.xml_parse

class Product_Param_XML() {
    var name: String = ""
    var offerId: String = ""
    var value: String = ""

    override fun toString(): String {
        return "\n" +
                "Product_Param_XML\n\t" +
                "(\n\t\t" +
                "name='$name',\n\t\t" +
                "offerId='$offerId'\n\t\t" +
                "value='$value'" +
                "\n\t" +
                ")"
    }


}
