/*
 * Callback that hands over a whole list of SMessage objects.
 */
package com.cydalin.smessage.api;

import java.util.ArrayList;

import com.cydalin.smessage.bean.SMessage;


public interface OnMessagesCallback {

    public void onCallback(ArrayList<SMessage> message);
}
