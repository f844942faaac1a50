/*
 * Caches weather data for the current family in a private SharedPreferences file named
 * weather_setting_<family id>, so each family keeps its own city, temperature, icon and fetch
 * time. Every setter writes one key and commits synchronously. Getters fall back to an empty
 * string, to null for the icon, or to 0 for the time. isExpired and clear use the stored time to
 * decide whether the cache has outlived its validity window.
 */
package com.cydalin.ui.settings.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;

public class WeatherPrefs {
    public static void setWeather(String weather) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString("weather", weather).commit();
        }
    }

    public static void setCurrentTemp(String temp) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString("cur_temp", temp).commit();
        }
    }

    public static void setCity(String city) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString("city", city).commit();
        }
    }

    public static void setZone(String zone) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString("zone", zone).commit();
        }
    }

    public static void setIcon(String icon) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Stores "w_" plus the file name without its extension, e.g. "icons/d01.png" becomes
            // "w_d01". The icon must contain a '.' after its last '/', otherwise substring throws.
            // A null or empty icon clears the key, and the log then shows just "w_".
            String name = "w_";
            if (!TextUtils.isEmpty(icon)) {
                int index = icon.lastIndexOf("/");
                int index2 = icon.lastIndexOf(".");
                name += icon.substring(index + 1 , index2);
                prefs.edit().putString("icon", name).commit();
            } else {
                prefs.edit().putString("icon", null).commit();
            }
            Logs.debug("WeatherUtils", "#weather# icon name is " + name);
        }
    }

    /**
     * 设置时间戳
     */
    public static void setTime(long time) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putLong("time", time).commit();
        }
    }

    public static void clear() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("weather", null);
            editor.putString("cur_temp", null);
            editor.putString("city", null);
            editor.putString("zone", null);
            editor.putString("icon", null);
            // The timestamp is reset only after it has expired. Clearing a fresh cache keeps its
            // time, so isExpired stays false until three hours after the last setTime.
            if (isExpired()) {
                editor.putLong("time", 0L);
            }
            editor.commit();
        }
    }

    public static String getWeather() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return prefs.getString("weather", "");
        }
        return "";
    }

    public static String getCurrentTemp() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return prefs.getString("cur_temp", "");
        }
        return "";
    }

    public static String getCity() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return prefs.getString("city", "");
        }
        return "";
    }

    public static String getIcon() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return prefs.getString("icon", null);
        }
        return null;
    }

    public static long getTime() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return prefs.getLong("time", 0L);
        }
        return 0L;
    }

    private static SharedPreferences getPrefs() {
        // The name is rebuilt from FamilyManager.getId() on every call, so after a family switch
        // every read and write goes to that family's file. Mode 0 is MODE_PRIVATE.
        String name = "weather_setting" + "_" + FamilyManager.getId();
        return AppContext.getInstance().getApplication().getSharedPreferences(name, 0);
    }

    public static boolean isExpired() {
        boolean flag = false;
        // A time of 0 (never set, or reset by clear) is always expired. For a cache saved at time
        // T, the check first passes at T + 10800000 ms + 1.
        long time = getTime();
        // 缓存有效期 3 小时
        if ((System.currentTimeMillis() - time) > 10800000L) {
            flag = true;
        }
        return flag;
    }

}
