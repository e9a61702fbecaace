/*
 * Appends "language=" plus the default locale's language code to a URL, after "?" or "&".
 */
package com.zaldetra.funnysdk.utils

import java.util.Locale

fun String.appendUrlLang(isFirstParam:Boolean=false):String{
    return "$this${if(isFirstParam) "?" else "&"}language=${Locale.getDefault().language}"
}
