/*
 * Pairs each showcase row kind with an integer id: Undefined_Type is -1, and the others run from 0
 * through 8.
 */
package ru.lornera.android.adapters.showcase.viewholders

enum class ShowCaseViewHolderType(val id: Int) {
    Undefined_Type(-1),

    Button_Type(0),
    SearchBar_Type(1),

    Category_Title_Type(2),
    Category_Type(3),
    
    Collection_Title_Type(4),
    Collection_Type(5),

    PopularProduct_Title_Type(6),
    PopularProduct_Type(7),
    Stream_Type(8)
}
