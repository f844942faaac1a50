/*
 * Talk record entry returned by TalkRecordApi: string fields plus untyped devices and scenes
 * lists.
 */
package com.cydalin.asr.semantic;

import java.util.ArrayList;

public class TalkRecord {
    public String ctime;
    public String ai;
    public String human;
    public ArrayList<Object> devices;
    public ArrayList<Object> scenes;
}
