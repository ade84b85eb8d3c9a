/*
 * Turns product prices into display strings with digit grouping and a currency sign.
 * get_Formatted_Price_On_Currency takes the rate and sign from an optional country. It divides and
 * rounds the price in calculate_NewPrice_On_CurrencyRate, groups thousands in get_Formatted_Price,
 * and then places the sign before or after the number. getFormattedPrice is a simpler path for
 * nullable integer prices with a given HTML entity.
 */
package ru.lornera.android.helpers.ui

import android.text.Html

import ru.lornera.android.data.remote.enums.Currency_Type
import ru.lornera.android.domain.models.countries.CountriesResult

fun calculate_NewPrice_On_CurrencyRate(
    product_Price: Double,
    currency_Fraction_Digits_Amount: Int,
    currency_Rate: Double
): Double {

    // Divides by the rate and rounds to a whole number, with halves going to the even neighbour:
    // 3000 / 75.0 gives 40.0.
    return Math.rint(product_Price / currency_Rate)
}

fun get_Formatted_Price(price: Double): String {
    // %f gives six decimals and may use a comma in some locales, so the comma becomes a dot before
    // splitting: 12345.0 becomes "12345.000000".
    val price_Text_Formatted = String.format("%f", price).replace(",", ".")

    val price_Text_Parts = price_Text_Formatted.split(".")

    var price_Integer = price_Text_Parts[0]

    // Groups digits in threes from the right: "12345" reversed is "54321", which chunks into "543"
    // and "21". Reordering the chunks and reversing each one gives "12 345".
    if (price_Integer.toInt() > 999) {
        price_Integer = price_Integer.reversed().chunked(3).reversed().map { it.reversed() }
            .joinToString(" ").trim()
    }

    val price_Fractional = get_Formatted_Fractional_Part(price_Text_Parts)

    return "$price_Integer$price_Fractional"
}

private fun get_Formatted_Fractional_Part(price_Text_Parts: List<String>): String {
    val price_Fractional_String = price_Text_Parts[1]

    val price_Fractional_Int = if (price_Text_Parts.size == 2) {
        price_Fractional_String.toIntOrNull() ?: 0
    } else {
        0
    }

    // A zero fraction is dropped, so the rounded prices from the currency path show no decimals.
    return when (price_Fractional_Int) {
        0 -> ""
        in 1..10 -> if (price_Fractional_String.length == 1) ".${price_Fractional_String}0" else ".$price_Fractional_String"
        else -> ".$price_Fractional_Int"
    }
}

// Get new Price on currency rate and add Currency sign to Price
fun get_Formatted_Price_On_Currency(
    product_Price: Double,
    country: CountriesResult.Country?
): String {
    var currency_Sign: String = get_Currency_Symbol_By_Code(Currency_Type.Russia.currency_symbol_Code)
    var currency_Sign_Is_Before = Currency_Type.Russia.currency_symbol_is_before

    var currency_Rate = 1.0
    var currency_Fraction_Digits_Amount = 0

    // With a country, its rate and sign replace the defaults and the sign goes after the number.
    // Two entities are decoded here, and the others pass through unchanged.
    country?.let {
        currency_Rate = it.kurs
        currency_Sign = when (it.currencyHtmlEntity) {
            "&#36;" -> "$"
            "&#8364;" -> "€"
            else -> it.currencyHtmlEntity
        }
        currency_Fraction_Digits_Amount = 2
        currency_Sign_Is_Before = false
    }

    val product_Price_Formatted: String = get_Formatted_Price(calculate_NewPrice_On_CurrencyRate(
            product_Price,
            currency_Fraction_Digits_Amount,
            currency_Rate
        )
    )

    return if (currency_Sign_Is_Before) currency_Sign.plus(" ").plus(product_Price_Formatted)
    else product_Price_Formatted.plus(" ").plus(currency_Sign)
}

fun Number.get_Formatted_Price_On_Currency(country: CountriesResult.Country?) = get_Formatted_Price_On_Currency(toDouble(), country)

// Get currency sign symbol by currency symbol code
fun get_Currency_Symbol_By_Code(currency_Symbol_Code: String): String {
    return Html.fromHtml(currency_Symbol_Code).toString()
}

/**
 * Returns an empty string for a null price. 1234567 with "&#8364;" gives "1 234 567 €".
 */
fun getFormattedPrice(price: Int?, currencySymbol: String?): String {
    var resultText = ""

    price?.let {

        val shownSymbol = when (currencySymbol) {
            "&#36;" -> "$"
            "&#8364;" -> "€"
            else -> currencySymbol
        }

        resultText = if (price > 999) {
            price.toString().reversed().chunked(3).reversed().map { it.reversed() }
                .joinToString(" ").trim() + " $shownSymbol"
        } else {
            "$price $shownSymbol"
        }
    }

    return resultText
}
