/*
 * Static helpers that read and write boolean flags in app-private SharedPreferences files whose
 * names begin with prefPrefix. Each call fetches its file through the application obtained from
 * AppContext, and each setter writes with commit, which blocks until the value is stored. Separate
 * flags live in separate files, named by a suffix added to the prefix.
 */
package com.cydalin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.spotmau.main.AppContext;

/**
 * 应用SharedPreferences配置统一管理类
 *
 */
@Deprecated
public class AppPrefs {
    /**
     * Changing this prefix points every method at different files, so flags saved under the old
     * prefix would no longer be read.
     */
    public static String prefPrefix = "ez_shared";

    /**
     * 设置应用是否有新版本（标记用来显示新版更新）
     */
    public static void setAppNew(boolean isNew) {
        SharedPreferences sp = AppContext.getInstance().getApplication().getSharedPreferences(prefPrefix + "_upgrade", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("app_new", isNew);
            editor.commit();
        }
    }

    /**
     * 应用是否有新版本（标记用来显示新版更新）
     */
    public static boolean isAppNew(){
        // Reads the same file and key that setAppNew writes.
        SharedPreferences sp = AppContext.getInstance().getApplication().getSharedPreferences(prefPrefix + "_upgrade", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean("app_new", false);
        }
        // Returns false both when the flag was never written and when no preferences object is
        // returned.
        return false;
    }

    /**
     * 设置首次启动新版App（新版本更新显示内容引导使用）
     */
    public static void setNewLook(boolean isFirstStartNewApp){
        // Uses a file of its own, apart from the upgrade flag, holding only the new_look key.
        SharedPreferences sp = AppContext.getInstance().getApplication().getSharedPreferences(prefPrefix + "_new", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("new_look", isFirstStartNewApp);
            editor.commit();
        }
    }

    /**
     * 设置是否第一次进入家庭列表
     */
    public static void setFirstEnterFamilySelect(boolean isFirst) {
        // Uses a third file, again named from prefPrefix plus a suffix, holding only the
        // first_enter key.
        SharedPreferences sp = AppContext.getInstance().getApplication().getSharedPreferences(prefPrefix + "_first_enter_family_select", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_enter", isFirst);
        editor.commit();
    }

}
