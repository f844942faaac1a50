/*
 * Version info for an app upgrade, with a hand-written round trip to org.json text. toString
 * builds a JSON object with is_force, type and a versions array taken from each item's toJson.
 * fromString parses text and hands the object to fromJson, which rebuilds the item list. A
 * JSONException in any of these is logged under TAG and becomes null, or an empty string for the
 * text forms, instead of being thrown.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {

    static final String TAG = "VersionInfo";

    public boolean is_force; // true  表示强制更新
    public String type;
    public List<VersionItem> versions;

    /**
     * One downloadable version; AppDownloader reads its path, check_sum, file_size and version.
     */
    public static class VersionItem {
        public String version;
        public String description;
        public String check_sum; //md5
        public String path;//下载url
        public int file_size;

        /**
         * Returns null instead of throwing when a put fails, so callers must check the result.
         */
        public JSONObject toJson() {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("version", version);
                jobj.put("description", description);
                jobj.put("check_sum", check_sum);
                jobj.put("path", path);
                jobj.put("file_size", file_size);

                return jobj;
            } catch (JSONException e) {
                Logs.error(TAG, e.toString());
            }
            return null;
        }

        @Override
        public String toString() {
            JSONObject jobj = toJson();
            // A null object from toJson becomes an empty string rather than the text null.
            return jobj != null ? jobj.toString() : "";
        }

        public static VersionItem fromString(String json) {
            try {
                JSONObject jobj = new JSONObject(json);
                return fromJson(jobj);
            } catch (JSONException e) {
                Logs.error(TAG, e.toString());
            }
            return null;
        }

        /**
         * Each key is read with a default, an empty string for text and -1 for file_size, so a
         * missing key still yields an item.
         */
        public static VersionItem fromJson(JSONObject jobj) {
            VersionItem item = new VersionItem();
            item.version = JsonUtils.optObject(jobj, "version", "");
            item.description = JsonUtils.optObject(jobj,"description", "");
            item.check_sum = JsonUtils.optObject(jobj,"check_sum", "");
            item.path = JsonUtils.optObject(jobj,"path", "");
            // A file_size of -1 makes AppDownloader's file_size > 0 checks skip the starting
            // percentage and the oversized-file test.
            item.file_size = JsonUtils.optInt(jobj,"file_size", -1);

            return item;
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("is_force", is_force);
            jobj.put("type", type);
            JSONArray arr = new JSONArray();
            // versions must be non-null here; a null list throws NullPointerException, which the
            // JSONException catch does not cover.
            for (VersionItem item : versions) {
                JSONObject init = item.toJson();
                // Items whose toJson failed are left out of the array rather than written as null.
                if (init != null) {
                    arr.put(init);
                }
            }
            jobj.put("versions", arr);

            return jobj.toString();
        } catch (JSONException e) {
            Logs.error(TAG, e.toString());
        }
        return "";
    }

    public static VersionInfo fromString(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            return fromJson(jobj);
        } catch (JSONException e) {
            Logs.error(TAG, e.toString());
        }
        return null;
    }

    public static VersionInfo fromJson(JSONObject jobj) {
        try {
            VersionInfo info = new VersionInfo();
            // is_force and versions are required: getBoolean and getJSONArray throw JSONException
            // when they are absent, and the whole call then returns null, while type falls back to
            // an empty string.
            info.is_force = jobj.getBoolean("is_force");
            info.type = JsonUtils.optObject(jobj,"type", "");
            JSONArray vjArr = jobj.getJSONArray("versions");
            info.versions = new ArrayList<>();
            for (int i = 0; i < vjArr.length(); ++i) {
                // The cast assumes every array element is a JSON object; any other element throws
                // ClassCastException, which this catch does not handle.
                JSONObject vjo = (JSONObject) vjArr.get(i);
                VersionItem item = VersionItem.fromJson(vjo);
                if (item != null) {
                    info.versions.add(item);
                }
            }

            return info;
        } catch (JSONException e) {
            Logs.error(TAG, e.toString());
        }
        return null;
    }


}
