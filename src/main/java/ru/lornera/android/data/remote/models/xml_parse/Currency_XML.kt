/*
 * Mutable currency record; both fields start at empty or zero and toString prints them as an
 * indented block.
 */
package ru.lornera.android.data.remote.models.xml_parse

class Currency_XML {
    // id валюты
    var xml_Id: String = ""

    // рейт валюты
    var xml_Rate: Double = 0.0

    override fun toString(): String {
        return "\n" +
                "Currency_XML\n\t(\n\t\t" +
                "xml_Id=$xml_Id,\n\t\t" +
                "xml_Rate=$xml_Rate\n\t" +
                ")"

    }
}
