/*
 * Mutable collection record with id, image link and name, defaulting to zero or empty and printed
 * by toString as an indented block.
 */
package ru.lornera.android.data.remote.models.xml_parse

class Collection_XML {
    var id: Int = 0
    var img_Link: String = ""
    var name: String = ""

    override fun toString(): String {
        return "\n" +
                "Collection_XML\n\t" +
                "(\n\t\t" +
                "id=$id,\n\t\t" +
                "img_Link='$img_Link',\n\t\t" +
                "name='$name'\n\t" +
                ")"
    }
}
