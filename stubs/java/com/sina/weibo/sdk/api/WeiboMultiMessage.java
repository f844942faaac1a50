// Stand-in for the old Weibo share API (com.sina.weibo.sdk 4.x, see WbSdk): one share message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
