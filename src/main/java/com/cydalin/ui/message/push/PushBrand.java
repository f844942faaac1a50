package com.cydalin.ui.message.push;

/**
 * The phone brands with their own push channel. The brand name is compared with Build.MANUFACTURER
 * and reported with the push token (MessageTokenUtils.updateToken).
 */
public enum PushBrand {
    HUAWEI("huawei"),
    XIAOMI("xiaomi"),
    VIVO("vivo"),
    OPPO("oppo");

    private final String brandName;

    PushBrand(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }
}
