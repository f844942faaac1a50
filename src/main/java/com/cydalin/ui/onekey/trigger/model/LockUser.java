/*
 * Plain data holder for one lock user: ids, icon, names and a header-row flag.
 */
package com.cydalin.ui.onekey.trigger.model;

public class LockUser {

    public int user_id;
    public int lock_id;

    public String icon;
    public String nickname = "", other = "";

    public boolean isHead;//头部显示
}
