/*
 * Thin helpers over Gson and org.json: object conversion through a new Gson on each call, plus
 * null-tolerant reads and parsing that report failure as null or as a caller default instead of
 * throwing.
 */
package com.cydalin.common.util;

import com.google.gson.Gson;

import com.cydalin.common.log.Logs;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static <T> T fromJson(String json, Type t) {
        Gson gson = new Gson();
        T resultObj = gson.fromJson(json, t);
        return resultObj;
    }

    public static String toJson(Object ele) {
        Gson gson = new Gson();
        return gson.toJson(ele);
    }

	public static JSONObject toJsonObject(Object ele) {
        Gson gson = new Gson();
        JSONObject o = null;

        try {
            // A value whose JSON is not an object, such as a string or a list, fails to parse here
            // and gives null.
            o = new JSONObject(gson.toJson(ele));
        } catch (JSONException e) {
            Logs.error(e.toString());
        }

        return o;
    }

    /**
     * A null json returns null, not defValue. A missing key returns defValue. The value comes back
     * typed as defValue: with a String default any other value is given as its text, with another
     * default a value of another kind gives defValue.
     */
    @SuppressWarnings("unchecked")
    public static <T> T optObject(JSONObject json, String key, T defValue) {
        if (null != json) {
            if (json.has(key)) {
                try {
                    Object value = json.get(key);
                    // A null default accepts any value, JSONObject.NULL included. Example with
                    // {"a":5}: optObject(json, "a", "x") gives "5", while optObject(json, "a",
                    // false) gives false, because an Integer is not a Boolean. The match is on the
                    // exact class, so a Long default with an Integer value also gives the default.
                    if (defValue == null || defValue.getClass().isInstance(value)) {
                        return (T) value;
                    }
                    if (defValue instanceof String && value != JSONObject.NULL) {
                        return (T) String.valueOf(value);
                    }
                    return defValue;
                } catch (JSONException e) {
                    return defValue;
                }
            }
            return defValue;
        }
        return null;
    }

    /**
     * Unlike optObject, a null json gives defValue. A missing or non-numeric value does too.
     */
    public static int optInt(JSONObject json, String key, int defValue) {
        if (json == null) {
            return defValue;
        }

        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return defValue;
        }
    }

    /**
     * Null or malformed text gives null; malformed text is logged first.
     */
    public static JSONObject parseJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logs.error("JsonUtils", "parse json obj error ！");
        }
        return null;
    }
}
