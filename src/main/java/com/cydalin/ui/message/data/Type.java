/*
 * Message categories, each with the string key used by the message service and two drawable ids,
 * one for the icon and one for the list icon.
 */
package com.cydalin.ui.message.data;

import com.cydalin.spotmau.R;

public enum  Type {

    HOME ("home", "", R.drawable.home_icon_family, R.drawable.home_icon_family_list),
    MEMBER("member", "", R.drawable.home_icon_user, R.drawable.home_icon_user),
    DEVICE("device", "", R.drawable.home_icon_user, R.drawable.home_icon_user),
    SYS("sys", "", R.drawable.home_icon_message, R.drawable.home_icon_message_list), // 系统消息
    /**
     * The key is spelled costomer, and getType matches it only in that exact form.
     */
    CUSTOM("costomer", "", R.drawable.home_icon_service, R.drawable.home_icon_service_list), // 自定义: 官方
    AD("ad", "", R.drawable.home_icon_activity, R.drawable.home_icon_activity_list); // 营销活动

    Type(String key, String name, int iconId,int listIconId){
        this.key = key;
        this.iconId = iconId;
        this.listIconId = listIconId;
        this.name = name;
    }

    public String key;
    public int iconId;
    public int listIconId;
    public String name;

    /**
     * Exact, case-sensitive key match; an unknown or null key falls back to SYS.
     */
    public static Type getType(String key) {
        for (Type type : Type.values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return SYS;
    }
}
