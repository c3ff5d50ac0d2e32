/*
 * Supported locale tags, rebuilt as a new list on each read; the second list omits bare "en".
 */
package com.eldevo.facilities.models

val appSupportedLocales: ArrayList<String>
    get() = arrayListOf("fr_FR", "en_GB", "es_ES", "es_MX", "en_US", "en","es_US")
val appSupportedLocalesWithOutEN: ArrayList<String>
    get() = arrayListOf("fr_FR", "en_GB", "es_ES", "es_MX", "en_US", "es_US")
