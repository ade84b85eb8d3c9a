/*
 * Names each filter kind with a numeric id, a string key and a Russian label shown to the user.
 */
package ru.lornera.android.fragments.type.search_result.enums

enum class FilterType(
    val typeId: Int,
    val arrName: String,
    val displayLabel: String,
) {
    /**
     * Ids in use are -1 and 1, 3 to 14, with no 2; arrName is not unique, since Unknown, PRICE and
     * TYPE share an empty one.
     */
    Unknown(-1, "", ""),
    PRICE(1, "", "Цена"),

    INLAY(3, "insert", "Вставка"),

    COLLECTION(4, "collection", "Коллекции"),

    MATERIAL(5, "metal", "Материал"),

    SEX(6, "sex", "Для кого"),

    SIZE(7, "size_weight", "Размер"),

    TYPE(8, "", "Тип"),

    INLAY_COLOR(9, "insert_color", "Цвет вставки"),

    METAL_COLOR(10, "metal_color", "Цвет материала"),

    CATEGORY(11, "sort", "Тип изделия"),

    HOROSCOPE(12, "horoscope", "По гороскопу"),

    DISCOUNT(13, "discount", "Скидка"),


    INSET(14, "in_set", "Комплектность")
}
