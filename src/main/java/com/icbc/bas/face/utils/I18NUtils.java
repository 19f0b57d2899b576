/*
 * Switches the context's resources to English for language 1 and to Simplified Chinese for any
 * other value.
 */
package com.icbc.bas.face.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 检测界面语言: 0 简体中文, 1 英文.
 */
public class I18NUtils {

    public static void changeLanguage(int language, Context context) {
        Locale locale = language == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration changes the Resources in place, so strings loaded from them
        // afterwards use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
