/*
 * Mutable conversation row holding the peer, latest preview, unread count and source record.
 */
package com.cydalin.ui.message.data;

public class MessageContact {
    public Type type;
    public String name;
    public int userId;
    public String deviceId;

    public String lastText;
    public long lastTime;
    public int unreadCount;
    public Object source;
}
