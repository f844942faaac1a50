package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;

import java.util.ArrayList;

/**
 * Told, on the main thread, when messages arrive, conversations change or unread counts change.
 */
public interface OnMessageChangeCallback {

    void onMessageChange(ArrayList<SMessage> messageList);

    void onMessageContactChange(ArrayList<SMessageContact> contactList);

    void onUnreadChange();
}
