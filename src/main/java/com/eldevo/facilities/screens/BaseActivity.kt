/*
 * Applies the locale saved in preferences to every activity that extends this class, and records
 * whether the activity has started. When the base context is attached, the stored
 * "language_country" code is turned into a Locale and written into the resources configuration, so
 * later resource lookups use that language. isActivityRunning becomes true in onStart and false
 * only in onDestroy.
 */
package com.eldevo.facilities.screens

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics

import androidx.appcompat.app.AppCompatActivity

import com.eldevo.facilities.models.appSupportedLocales
import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Stays true after onStop and goes false only in onDestroy.
     */
    var isActivityRunning: Boolean = false

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // Must run after super.attachBaseContext, because getLanguage reads resources, which come
        // from the attached base context.
        getLanguage()
    }

    private fun getLanguage() {
        val locale = getLocale()
        val resources = resources
        val metrics = resources.displayMetrics
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, metrics)
    }

    /**
     * Example: "fr_CA" gives Locale("fr", "CA") if appSupportedLocales contains "fr_CA", and
     * otherwise Locale("en", "CA"), since the country is kept. The default "en" has no underscore,
     * so it gives Locale("en", "").
     */
    fun getLocale(): Locale {

        var language: String
        val country: String
        val prefs = Prefs.getString("userPreferredLocale", DEFAULT_ENGLISH_LOCALE_CODE)

        if (prefs.isNotEmpty() && prefs.contains("_")) {
            val i = prefs.indexOf("_")
            language = prefs.substring(0, i)
            country = prefs.substring(i + 1, prefs.length)

            if (!appSupportedLocales.contains(prefs))
                language = DEFAULT_LOCALE_LANGUAGE_CODE

        } else {
            language = DEFAULT_LOCALE_LANGUAGE_CODE
            country = ""
        }

        return Locale(language, country)
    }

    override fun onStart() {
        super.onStart()
        isActivityRunning = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityRunning = false
    }

    companion object {
        const val DEFAULT_ENGLISH_LOCALE_CODE: String = "en"
        private const val DEFAULT_LOCALE_LANGUAGE_CODE = "en"
    }

}
