/*
 * One catalogue entry. Gson builds it from cloud replies and from the JSON ProductManager stores,
 * matching JSON keys to these snake_case field names.
 */
package com.cydalin.spotmau.coredev.product.model;

import java.util.List;

/**
 * One product of the catalogue: its category, model and the attribute/feature flags the device
 * classes read in config() (e.g. "CH_NUM_2", "ROLL", "SUPPORT_SHADOW").
 */
public class ProductInfo {
    /**
     * Key of the catalogue map, so ids should be unique across a reply.
     */
    private int product_id;
    private String name;
    /**
     * Chooses the device class when the category given to create has no binding; also drives
     * getSupportedProductIds.
     */
    private int category_id;
    private String category_name;
    private String product_model;
    /**
     * May be null, in which case getProductAttrs returns null.
     */
    private List<String> attrs;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getProduct_model() {
        return product_model;
    }

    public void setProduct_model(String product_model) {
        this.product_model = product_model;
    }

    public List<String> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<String> attrs) {
        this.attrs = attrs;
    }

    @Override
    public String toString() {
        return "ProductInfo{pid=" + product_id + ", name=" + name + ", cid=" + category_id
                + ", model=" + product_model + ", attrs=" + attrs + '}';
    }
}
