/*
 * Reads typed values out of the loosely typed extras map attached to a message, where numeric
 * fields may arrive as either String or Double. Each getter tolerates a null map. parseIntField
 * and getStringField normalise the two numeric forms for the int and string getters.
 */
package com.cydalin.ui.message.data;

import android.text.TextUtils;

import com.cydalin.core.url.UrlBuilder;

import java.util.ArrayList;
import java.util.Map;

public class MessageExtras {

    public static int getTypeFromExtra(Map<String, Object> ex) {
        // parseIntField's −1 sentinel and a stored −1 both become 0; on success the field is
        // parsed twice.
        if(parseIntField(ex,"type")!=-1){
            return parseIntField(ex,"type");
        }else
        return 0;
    }

    public static String decodeUrl(String url) {

        // 没有url则不处理
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // A non-empty URL gets the current user's token appended by UrlBuilder; null or empty
        // input yields an empty string.
        url = UrlBuilder.appendUserToken(url);
        return url;
    }

    public static String getCapInfo(Map<String, Object> ex) {
        // The value must be a String or absent; any other type fails the cast with
        // ClassCastException.
        return ex != null ? (String) ex.get("capinfo") : null;
    }

    public static String getImgUrl(Map<String, Object> ex) {
        return ex != null ? (String) ex.get("img_url") : null;
    }

    public static String getShowUrl(Map<String, Object> ex) {
        return ex != null ? (String) ex.get("show_url") : null;
    }

    /**
     * 获取家庭id
     */
    public static int getHomeId(Map<String, Object> ex) {
        if( parseIntField(ex,"home_id")!=-1){
            return parseIntField(ex,"home_id");
        }else
        return 0;
    }

    /**
     * Returns −1 for a null map, a missing key, an empty string, or a value that is neither String
     * nor Double. Doubles are truncated, so 2.9 gives 2, and a non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static int parseIntField(Map<String, Object> ex, String field) {
        if (ex != null) {
            Object value = ex.get(field);
            if (value != null) {
                if (value instanceof String){
                    String idString = (String) value;
                    if (!TextUtils.isEmpty(idString)) {
                        return Integer.parseInt(idString);
                    }
                }else if (value instanceof Double){
                  return ((Double) value).intValue();
                }
            }
        }
        return -1;
    }

    private static String getStringField(Map<String, Object> ex, String field) {
        if (ex != null) {
            Object value = ex.get(field);
            if (value != null) {
                if (value instanceof String){
                    String idString = (String) value;
                    return idString;
                } else if (value instanceof Double){
                    // A Double such as 12.0 becomes "12" rather than "12.0".
                    return String.valueOf(((Double) value).intValue());
                }
            }
        }
        return "";
    }

    /**
     * 获取规则 id
     */
    public static String getRuleId(Map<String, Object> ex) {
        // Null only for a null map; a missing or unsupported value gives an empty string.
        return ex != null ? getStringField(ex,"rule_id") : null;
    }

    /**
     * 获取 custom_go
     */
    public static String getCustomGo(Map<String, Object> ex) {
        return ex != null ? (String) ex.get("custom_go") : null;
    }

    /**
     * 获取 payload 中第一条 info 的时间
     */
    public static long getPayloadTime(Map<String, Object> ex) {
        if (ex != null) {
            Object payload = ex.get("payload");
            // Walks payload.infos.infos[0].time, and any missing level, wrong type, empty list or
            // non-Double time returns −1. The list must be an ArrayList, not just any List.
            if (payload instanceof Map) {
                Object infos = ((Map) payload).get("infos");
                if (infos instanceof Map) {
                    Object infos1 = ((Map) infos).get("infos");
                    if (infos1 instanceof ArrayList) {
                        ArrayList infoList = (ArrayList) infos1;
                        if (infoList.size() > 0) {
                            Object infos2 = infoList.get(0);
                            if (infos2 instanceof Map) {
                                Object time = ((Map) infos2).get("time");
                                if (time instanceof Double) {
                                    return ((Double) time).longValue();
                                }
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }
}
