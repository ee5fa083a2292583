package com.pelriren.moojiang.utils;

import java.util.Locale;

/**
 * The phone's current language and country.
 */
public class LanguageEnvironment {

    /** Language code of the default locale, e.g. "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Country code of the default locale, e.g. "CN" or "US". */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
