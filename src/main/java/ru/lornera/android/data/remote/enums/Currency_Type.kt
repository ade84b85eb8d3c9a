package ru.lornera.android.data.remote.enums

/**
 * Symbols are HTML character references, not literal characters, so they need HTML decoding before
 * display. Undefined has an empty id.
 */
enum class Currency_Type
    (// уникальное свойство
        val currency_xml_id : String,

        // информация для приложения (для вывода валюты пользователю)
        val currency_Fraction_Digits_Amount : Int, // сколько цифр после запятой

        val currency_name : String,
        val currency_short_name : String, // Рубль,

        val currency_symbol_Code : String, // ₽ € $
        val currency_symbol_is_before : Boolean // знак валюты перед суммой
    ) {

    // "EUR", "European Euro"
    Germany("EUR", 2, "European Euro", "Euro", "&#128;", true),

    Russia("RUR", 0, "Российский рубль", "Рубль", "&#x20bd;", false),

    // "USD", "American Dollar"
    USA("USD", 2, "American Dollar", "Dollar", "&#36;", true),

    Undefined("", 0, "Undefined currency", "", "", false);

    }
