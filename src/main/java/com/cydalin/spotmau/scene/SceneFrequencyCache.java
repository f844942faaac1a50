/*
 * Keeps one shared map from scene id to an integer for the current user and home, stored as JSON
 * in a JsonConfig store. getInstance builds the instance, or replaces it when the user-and-home
 * key changes. The constructor loads the map, and add and remove change it and write it back at
 * once.
 */
package com.cydalin.spotmau.scene;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SceneFrequencyCache {
    private static SceneFrequencyCache instance;

    private String cacheKey;
    private String prefsKey;
    private JsonConfig prefs;
    private HashMap<Integer, Integer> frequencies;

    private SceneFrequencyCache(String cacheKey) {
        this(cacheKey, "SceneFrequencySort");
    }

    private SceneFrequencyCache(String cacheKey, String prefsKey) {
        this.cacheKey = cacheKey;
        this.prefsKey = prefsKey;
        load();
    }

    // One cache per logged-in user and current home; recreated when either changes
    public synchronized static SceneFrequencyCache getInstance() {
        UserSession service = ComponentHub.getComponent(UserSession.class);
        UserInfo info = service.getUserInfo();
        // With no logged-in user the previous instance is returned unchanged, which is null if
        // none was ever built.
        if (info == null) {
            return instance;
        }
        if (instance == null) {
            instance = new SceneFrequencyCache("ui_" + info.user_id
                    + "_" + FamilyManager.getId());
        } else if (!instance.cacheKey.equals("ui_" + info.user_id
                + "_" + FamilyManager.getId())) {
            instance = new SceneFrequencyCache("ui_" + info.user_id
                    + "_" + FamilyManager.getId());
        }
        return instance;
    }

    private void load() {
        if(TextUtils.isEmpty(cacheKey)){
            return;
        }
        prefs = JsonConfig.getInstance(cacheKey);
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();
        // If Gson yields null for the stored string, an empty map is used instead, so later put
        // and remove calls always have a map.
        frequencies = gson.fromJson(prefs.getString(prefsKey), type);
        if (frequencies == null) {
            frequencies = new HashMap<>(1);
        }
    }

    public void add(int sceneId) {
        // An empty map is read again from storage before it is changed.
        if (frequencies == null || frequencies.isEmpty()) {
            load();
        }
        // The stored value is the map size before insertion: with two entries a new id gets 2.
        // Re-adding an existing id overwrites its value with the current size, e.g. 3 when three
        // entries exist.
        frequencies.put(sceneId, frequencies.size());
        save();
    }

    public void remove(int sceneId) {
        if (frequencies == null || frequencies.isEmpty()) {
            load();
        }
        frequencies.remove(sceneId);
        save();
    }

    private void save() {
        if (TextUtils.isEmpty(cacheKey) || prefs == null) {
            return;
        }
        Gson gson = new Gson();
        prefs.putString(prefsKey, gson.toJson(frequencies));
        prefs.save();
    }
}
