/*
 * Holds page addresses as public, mutable fields, each starting from a static default constant;
 * several defaults reuse the mall index address.
 */
package com.cydalin.spotmau.main.config;

/**
 * desc : 页面Url的配置信息其中包括:
 * 商城,摄像头,锁,中央控制器,门磁,更多配件,门铃,开关
 */
public class UrlConfig {

    public static String DEFAULT_SPMALL = "https://m.store.example/mall-index.html";

    public static String DEFAULT_IPC = "https://m.store.example/products-IPC.html";

    public static String DEFAULT_X200 = "https://mall-m.store.example/item/product-x200-red.html#intro";

    /**
     * Copied from DEFAULT_SPMALL when the class initialises, so assigning DEFAULT_SPMALL later
     * leaves this value unchanged.
     */
    public static String DEFAULT_CENTRE = DEFAULT_SPMALL;

    public static String DEFAULT_DOOR_MAGNET = "https://m.store.example/products-magnet.html";

    public static String DEFAULT_MORE = DEFAULT_SPMALL;

    public static String DEFAULT_DOORBELL = DEFAULT_SPMALL;

    public static String DEFAULT_SWITCHER = "https://m.store.example/products-switch.html";

    /**
     * Instance fields copy the static defaults at construction, so changing a DEFAULT_ constant
     * affects only objects created afterwards.
     */
    public String spmall = DEFAULT_SPMALL;

    public String ipc = DEFAULT_IPC;

    public String lock_x200 = DEFAULT_X200;

    public String centre = DEFAULT_CENTRE;

    public String door_magnet = DEFAULT_DOOR_MAGNET;

    public String more = DEFAULT_MORE;

    public String doorbell = DEFAULT_DOORBELL;

    public String switcher = DEFAULT_SWITCHER;

}
