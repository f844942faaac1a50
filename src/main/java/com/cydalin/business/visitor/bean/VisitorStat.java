/*
 * Visitor counts read by Gson, which maps the snake_case JSON keys through @SerializedName onto
 * these camelCase fields. Counts come in three groups by key prefix md, sa and rb, each with a
 * total plus stranger and family counts; a key missing from the JSON leaves its field at 0.
 */
package com.cydalin.business.visitor.bean;

import com.google.gson.annotations.SerializedName;

public class VisitorStat {
    @SerializedName("md_count")
    public int mdCount;

    @SerializedName("md_stranger_count")
    public int mdStrangerCount;

    @SerializedName("md_family_count")
    public int mdFamilyCount;

    @SerializedName("sa_count")
    public int saCount;

    @SerializedName("sa_stranger_count")
    public int saStrangerCount;

    @SerializedName("sa_family_count")
    public int saFamilyCount;

    @SerializedName("rb_count")
    public int rbCount;

    @SerializedName("rb_stranger_count")
    public int rbStrangerCount;

    @SerializedName("rb_family_count")
    public int rbFamilyCount;

    @Override
    public String toString() {
        return "VisitorStat{" +
                "mdCount=" + mdCount +
                ", mdStrangerCount=" + mdStrangerCount +
                ", mdFamilyCount=" + mdFamilyCount +
                ", saCount=" + saCount +
                ", saStrangerCount=" + saStrangerCount +
                ", saFamilyCount=" + saFamilyCount +
                ", rbCount=" + rbCount +
                ", rbStrangerCount=" + rbStrangerCount +
                ", rbFamilyCount=" + rbFamilyCount +
                '}';
    }
}
