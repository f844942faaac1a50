/*
 * One page of family search results: total as the server sends it, plus the matching entries, each
 * a SearchInfo with id, image, name, description and contact fields.
 */
package com.cydalin.spotmau.family.bean;

import java.util.ArrayList;

public class FamilySearchInfo {

    public int total;
    public ArrayList<SearchInfo> data;

    @Override
    public String toString() {
        return "FamilySearchInfo{" +
                "total=" + total +
                ", data=" + data +
                '}';
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing FamilySearchInfo; toString
     * quotes every field except the numeric id.
     */
    public class SearchInfo {
        public int id;
        public String image;
        public String name;
        public String desc;
        public String family_header;
        public String email;
        public String phone;

        @Override
        public String toString() {
            return "SearchInfo{" +
                    "id=" + id +
                    ", image='" + image + '\'' +
                    ", name='" + name + '\'' +
                    ", desc='" + desc + '\'' +
                    ", family_header='" + family_header + '\'' +
                    ", email='" + email + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }
}
