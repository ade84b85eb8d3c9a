/*
 * Enum pairing each product parameter with its Russian display title.
 */
package ru.lornera.android.data.remote.helpers

// Названия параметров продукта.
enum class Keys(val title : String) {
    ProductParam_Collections("Коллекции"),
    ProductParam_Size("Размер")
}
