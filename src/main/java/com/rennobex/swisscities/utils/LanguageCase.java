/*
 * Saves the user's chosen app language as an ISO code ("fr", "en" or "de") in the "Language"
 * preferences and reads it back. When nothing is stored, getLanguage falls back to the device
 * locale's language code, so it can return codes outside the enum, such as "it".
 */
package com.rennobex.swisscities.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

public class LanguageCase {

    private static final String LANGUAGE = "language";

    public enum SwissLanguage {
        French("fr"),
        English("en"),
        German("de");

        private final String languageIsoCode;

        SwissLanguage(String languageIsoCode) {
            this.languageIsoCode = languageIsoCode;
        }

        public String getLanguageIsoCode() {
            return languageIsoCode;
        }
    }

    private static LanguageCase instance;

    private Context context;
    private SharedPreferences sPref;

    private LanguageCase(Context context) {
        this.context = context;
        this.sPref = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
    }

    public static LanguageCase getInstance(Context context) {
        return instance == null ? new LanguageCase(context) : instance;
    }

    public String getLanguage() {
        return sPref.getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * A null argument fails the instanceof test and only logs. commit() writes synchronously, so a
     * getLanguage call made right after this sees the new code.
     */
    public void setLanguage(SwissLanguage language) {
        if (language instanceof SwissLanguage) {
            Log.d("my", "+");
            SharedPreferences.Editor edit = sPref.edit();
            edit.putString(LANGUAGE, language.getLanguageIsoCode());
            edit.commit();
        } else {
            Log.d("my", "-");
        }
    }
}
