// Stand-in for the old Weibo share API (com.sina.weibo.sdk 4.x, see WbSdk): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
}
