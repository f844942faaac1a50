/*
 * Attributes of a cloud storage package: a unit with a period, a name, promotion text and a
 * weight.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStoreAttr {
    public String unit;
    public int period;
    /* *
     * 产品名称
     * */
    public String name;
    public String promotion;
    public int weight;

    /**
     * Returns name, not unit.
     */
    public String getUnitChar(){
       return name;
    }

    @Override
    public String toString() {
        return "CloudStoreAttr{" +
                "unit='" + unit + '\'' +
                ", period=" + period +
                '}';
    }
}
