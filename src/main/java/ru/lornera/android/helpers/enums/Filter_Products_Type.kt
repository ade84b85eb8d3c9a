/*
 * Lists the ways a product list can be filtered, plus Undefined.
 */
package ru.lornera.android.helpers.enums

enum class Filter_Products_Type {
    By_Category_XML_Id,
    By_Collection_XML_Id,
    By_Search_String,
    Undefined;
}
