package com.dorberex.rawfooddiet.helper;

import android.content.Context;
import android.content.res.Configuration;

import io.paperdb.Paper;

import java.util.Locale;

/**
 * Gives screens a context in the language stored in Paper under "language", or the device's
 * language while none is stored.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        return updateResources(context, Paper.book().read("language", Locale.getDefault().getLanguage()));
    }

    /**
     * Stores the chosen language and returns a context that uses it.
     */
    public static Context setLocale(Context context, String language) {
        Paper.book().write("language", language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
