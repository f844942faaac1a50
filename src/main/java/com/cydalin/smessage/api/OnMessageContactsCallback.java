/*
 * Callback that hands over a whole list of message contacts.
 */
package com.cydalin.smessage.api;

import java.util.ArrayList;

import com.cydalin.smessage.bean.SMessageContact;


public interface OnMessageContactsCallback {

    void onCallback(ArrayList<SMessageContact> contacts);
}
