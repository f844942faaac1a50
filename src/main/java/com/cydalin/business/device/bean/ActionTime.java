/*
 * Plain holder pairing an int action with an int time, filled directly or through the constructor.
 */
package com.cydalin.business.device.bean;

public class ActionTime {

    public static final String TAG = "a";
    public int action;
    public int time;

    public ActionTime() {

    }

    public ActionTime(int action, int time) {
        this.action = action;
        this.time = time;
    }
}
