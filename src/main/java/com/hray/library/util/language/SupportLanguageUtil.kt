package com.hray.library.util.language

import android.content.Context
import android.net.Uri
import java.util.Locale

/**
 * The app's display language: Chinese is the home language, any other is a supported foreign
 * language, whose texts are longer and whose levels show as "LV.".
 */
object SupportLanguageUtil {

    private fun language(context: Context?): String {
        val locale = context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
        return locale.language
    }

    /** True when the app shows a foreign (non-Chinese) language. */
    @JvmStatic
    fun isSupportLanguage(context: Context?): Boolean = language(context) != Locale.CHINESE.language

    /** [url] with the app's language appended as the `lang` query parameter. */
    @JvmStatic
    fun getLanguageUrl(context: Context?, url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return Uri.parse(url).buildUpon().appendQueryParameter("lang", language(context)).build().toString()
    }
}
