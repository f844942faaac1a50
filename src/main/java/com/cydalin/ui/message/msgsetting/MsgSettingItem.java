/*
 * Holds one message subscription rule as a display title plus its option strings.
 */
package com.cydalin.ui.message.msgsetting;

/**
 * 消息订阅推送设置子项
 */
public class MsgSettingItem {
    public String title;
    public String[] options;

    public MsgSettingItem(String title, String[] options) {
        this.title = title;
        this.options = options;
    }
}
