/*
 * Receives custom CMessage objects delivered together as one list.
 */
package com.cydalin.smessage.api;

import java.util.ArrayList;

import com.cydalin.smessage.bean.CMessage;


public interface OnCustomMessageReceiveListener {
    void onCustomMessagesReceive(ArrayList<CMessage> data);

}
