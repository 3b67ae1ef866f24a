package com.fensaria.a360malls.util

import android.content.Context
import android.content.res.Configuration
import com.fensaria.a360malls.common.Global
import com.fensaria.a360malls.model.InfoLanguage
import io.paperdb.Paper
import java.util.Locale

/**
 * The chosen locale code, stored under "mall_extra"; "my" until one is chosen.
 */
val language: String
    get() = Paper.book().read("mall_extra", InfoLanguage())!!.locale

/**
 * A context whose resources use the given locale; the API calls follow the same locale.
 */
fun applyLanguage(context: Context, language: String): Context {
    Global.locale = language
    val locale = Locale(language)
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    return context.createConfigurationContext(configuration)
}
