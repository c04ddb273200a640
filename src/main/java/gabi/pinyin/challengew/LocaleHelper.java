/*
 * Maps a stored language name to a Locale and returns a context built on a copy of the current
 * configuration with that locale. Callers then read labels in that language without changing the
 * app-wide settings.
 */
package gabi.pinyin.challengew;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's locale helper: labels are read from the resources of the context it gives.
 */
public class LocaleHelper {

    /**
     * Gives a context whose resources use the language named by one of the lang_type_entry items:
     * item 1 Traditional Chinese, item 2 Simplified Chinese, anything else English.
     */
    public static Context withLanguage(Context context, String language) {
        String[] languages = context.getResources().getStringArray(R.array.lang_type_entry);
        Locale locale = Locale.ENGLISH;
        // Compared as text against the same array the stored value came from. For example, a
        // stored languages[2] gives zh-CN, and an unknown or stale value falls through to English.
        if (languages[1].equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (languages[2].equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        // Copying keeps density, orientation and the other fields, so only the locale differs in
        // the returned context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
