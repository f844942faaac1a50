/*
 * Maps each area item key to its display settings: a list of shown entries, a list of hidden
 * entries and a sort flag. Both classes print their contents in toString, so printing the outer
 * object lists every entry in the map.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;
import java.util.Map;

public class ZoneCommonListInfo {
    
    public Map<String, ZoneCommonInfo> user_area_item;

    public static class ZoneCommonInfo {
        /**
         * The element type is left as Object, so the JSON parser decides what each entry becomes.
         */
        public List<Object> show;
        public List<Object> hide;
        public boolean sort;

        @Override
        public String toString() {
            return "ZoneCommonInfo{" +
                    "show=" + show +
                    ", hide=" + hide +
                    ", sort=" + sort +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ZoneCommonListInfo{" +
                "user_area_item=" + user_area_item +
                '}';
    }
}
