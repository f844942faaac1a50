/*
 * A cloud storage package that can be bought, with list and promotional prices and its attributes.
 * isSelect holds selection state and is left out of toString.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStorePackageInfo {
    public int commodity_entity_id;
    public String name;
    public float price;
    public float prom_price;
    public CloudStoreAttr attrs;

    public boolean isSelect;

    /**
     * True only when attrs exists and its unit is exactly "forever". Null attrs, a null unit or
     * any other unit gives false.
     */
    public boolean isForeverType() {
        if (attrs != null && "forever".equals(attrs.unit)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "CloudStorePackageInfo{" +
                "commodity_entity_id=" + commodity_entity_id  +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", prom_price=" + prom_price +
                ", attrs=" + attrs +
                '}';
    }
}
