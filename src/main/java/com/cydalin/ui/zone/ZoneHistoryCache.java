/*
 * Keeps a list of string-array entries for each user and family, stored as JSON in a JsonConfig
 * store under the sort key. getInstance holds one shared instance whose key is built from the user
 * id and family id, and it builds a new one when that key no longer matches. Construction calls
 * load, which reads the stored list. removeEntry then edits the list in memory and writes it back
 * through save. Each entry keeps an id in slot 0, which removeEntry matches, and a count in slot
 * 1, which computeMaxCount parses.
 */
package com.cydalin.ui.zone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;

public class ZoneHistoryCache {
    protected ArrayList<String[]> entries;
    public JsonConfig prefs;
    /**
     * Starts at 0 and changes only when load finds a non-empty stored list; it then holds one more
     * than the highest stored count.
     */
    private int maxCount;
    protected String sortKey;
    protected String zoneKey;

    /**
     * Subclassing TypeToken captures the full generic type, so Gson builds String arrays for the
     * elements rather than generic collections.
     */
    class EntryListToken extends TypeToken<ArrayList<String[]>> {
        EntryListToken() {
        }
    }

    private ZoneHistoryCache(String key) {
        this(key, "MixFrequencySort");
    }

    private static ZoneHistoryCache inst = null;
    /**
     * Synchronized so that two threads can't each build an instance. With no logged-in user, it
     * returns whatever instance already exists, which may be null.
     */
    public static synchronized ZoneHistoryCache getInstance() {
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        if (userInfo == null) {
            return inst;
        }
        // Recreate the cache whenever the user or family changes
        if(inst == null) {
            inst = new ZoneHistoryCache("zone_" + userInfo.user_id + "_" + FamilyManager.getId());
        }else if(!inst.zoneKey.equals("zone_" + userInfo.user_id + "_" + FamilyManager.getId())){
            inst = new ZoneHistoryCache("zone_" + userInfo.user_id + "_" + FamilyManager.getId());
        }
        return inst;
    }

    private ZoneHistoryCache(String zoneKey, String sortKey) {
        this.maxCount = 0;
        this.zoneKey = zoneKey;
        this.sortKey = sortKey;
        load();
    }

    public void load() {
        if (this.zoneKey != null && !this.zoneKey.isEmpty()) {
            this.prefs = JsonConfig.getInstance(this.zoneKey);
            // A missing key yields no JSON text; Gson returns null for null input, and the check
            // below turns that into an empty list.
            String jsonArray = this.prefs.getString(this.sortKey);
            Gson gson = new Gson();
            ArrayList<String[]> loaded = (ArrayList) gson.fromJson(jsonArray, new EntryListToken().getType());
            // An empty stored list returns before computeMaxCount, so maxCount keeps its previous
            // value.
            if (loaded == null || loaded.isEmpty()) {
                this.entries = new ArrayList();
                return;
            }
            this.entries = loaded;
            this.maxCount = computeMaxCount(this.entries);
        }
    }

    public void removeEntry(String id) {
        if(id == null || id.isEmpty()) {
            return;
        }
        // The loop walks backwards so that removing index i doesn't shift entries it has not yet
        // checked. Every entry with the id is removed, duplicates included.
        for(int i = this.entries.size() - 1;i > -1;i--) {
            if(this.entries.get(i)[0].equals(id)) {
                this.entries.remove(i);
            }
        }
        // Writes even when no entry matched.
        save();
    }

    // Returns one more than the highest count stored in the entries (at least 1)
    public int computeMaxCount(ArrayList<String[]> list) {
        // Example: counts "3" and "7" become 4 and 8, so it returns 8. An empty list returns 1.
        int i = 1;
        for (int idx = 0; idx < list.size(); idx++) {
            int count;
            String[] strs = list.get(idx);
            try {
                // An entry whose second slot is missing or not a number counts as 1 instead of
                // stopping the scan.
                count = Integer.parseInt(strs[1]) + 1;
            } catch (Exception ex) {
                count = 1;
            }
            if (i < count) {
                i = count;
            }
        }
        return i;
    }

    public void save() {
        // prefs is set only by load, so save does nothing until load has run with a non-empty key.
        if (this.zoneKey != null && !this.zoneKey.isEmpty() && this.prefs != null) {
            Gson gson = new Gson();
            this.prefs.putString(this.sortKey, gson.toJson(this.entries));
            this.prefs.save();
        }
    }
}
