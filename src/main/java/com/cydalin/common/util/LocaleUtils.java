/*
 * Maps a Locale onto one of the codes in supportedLocales. Within a language it prefers the exact
 * language-country entry, and it falls back to en-us when the language is absent.
 */
package com.cydalin.common.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleUtils {
    /**
     * Order matters: within each language, the first entry listed is the fallback for countries
     * not in the list, such as en-us for English and fr-fr for French.
     */
    private final static String[] supportedLocales = new String[]{
            "zh-cn","zh-hk",
            "en-us", "en-ww", "en-au", "en-fi", "en-dk", "en-il", "en-za",
            "en-no", "en-nz", "en-ph", "en-my",
            "ko-kr", "nl-nl", "pt-pt", "fr-fr", "fr-ch",
            "fr-ca", "es-es", "es-us", "es-co", "de-de", "de-ch", "it-it",
            "no-no", "tr-tr", "sl-sl", "sv-se",
            "zh-tw", "en-hk", "en-gb",
            "en-ca", "en-ie", "fi-fi", "da-dk", "he-il", "en-in",
            "en-sg", "en-id", "en-th", "en-xa", "ja-jp",
            "nl-be", "pt-br", "fr-lu", "fr-be", "es-la", "es-ar", "es-mx",
            "es-pr", "de-at",
            "ru-ru", "el-gr", "hu-hu", "cs-cz", "pl-pl", "es-cl"
    };

    public static String getLocaleCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return matchLocale(locale);
    }


    /**
     * 匹配locale
     *
     * @param locale
     * @return
     */
    public static String matchLocale(Locale locale) {
        if (locale == null) {
            return null;
        }
    /*
     * 优先尝试取得完整的lang_country， 如： zh_CN， en_US，fr_CH，分隔符统一为“-”
	 */
        String defaultS = "en-us";
        // Locale.toString joins its parts with underscores, so zh_CN becomes zh-CN. Only the text
        // before the first dash is used as the language.
        String lang = locale.toString().replace("_", "-");

        ArrayList<String> locales = new ArrayList<String>();


        // 匹配语言，并储存至ArrayList中
        String language = lang;
        if (lang.indexOf("-") != -1) {
            String la=lang.substring(0,lang.indexOf("-"));
            language=la;
        }

        for (String string : supportedLocales) {
            String s = string.substring(0, string.indexOf("-"));
            if (language.equalsIgnoreCase(s)) {
                locales.add(string);
            }
        }

        // 确定主要语言
        if (!locales.isEmpty()) {
            defaultS = locales.get(0);
        }

        // 匹配完全相同的语言
        for (String s : locales) {
            // The comparison ignores case. fr_BE yields fr-be and fr_MA yields fr-fr. zh_CN_#Hans
            // carries extra parts, so it fully matches no entry and yields zh-cn.
            if (s.equalsIgnoreCase(lang)) {
                defaultS = s;
            }
        }

        return defaultS;
    }
}
