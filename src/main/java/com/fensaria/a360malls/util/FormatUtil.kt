package com.fensaria.a360malls.util

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The server's order_date format. */
private const val SERVER_DATE = "yyyy-MM-dd HH:mm:ss"

/**
 * English thousands separators: 4500 gives "4,500".
 */
fun doubleFormatCommaEng(value: Int): String = NumberFormat.getNumberInstance(Locale.ENGLISH).format(value)

@JvmName("doubleFormatCommaEngOf")
fun Int?.doubleFormatCommaEng(): String = doubleFormatCommaEng(this ?: 0)

/**
 * Parses the server's order date; null when the text does not fit.
 */
fun toDate(s: String): Date? = try {
    SimpleDateFormat(SERVER_DATE, Locale.ENGLISH).parse(s)
} catch (e: ParseException) {
    null
}

fun toString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
