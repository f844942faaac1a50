/*
 * Defines three video quality levels and converts an integer code into one: codes 0, 1 and 2 give
 * STANDARD, HEIGHT and SUPER.
 */
package com.cydalin.ui.mdb;

/**
 * 视频质量等级
 */
public enum VideoQualityLevel {
    /**
     * 标清
     */
    STANDARD,
    /**
     * 高清
     */
    HEIGHT,
    /**
     * 超清
     */
    SUPER;

    /**
     * 获取质量枚举
     * @param type 质量值
     */
    public static VideoQualityLevel valueOf(int type){
        // Any code outside 0–2, such as -1 or 7, falls to SUPER, so this method never returns
        // null.
        switch (type){
            case 0:
                return STANDARD;
            case 1:
                return HEIGHT;
            case 2:
                return SUPER;
            default:
                return SUPER;
        }
    }
}
