package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;

/**
 * A scene in the server's older format (mode, timer, trigger list and commands), turned into a
 * ControlScene by its constructor.
 */
public class SceneData {
    public int id;
    public String name;
    public int mode;
    public String icon;
    public Timer2 timing;
    public ArrayList<TriggerTimeRange> timing_v2;
    public int enable = 1;
    public String desc;
    public int delay;
    public int zone_id;
    public ArrayList<IntelligentBean> trigger;
    public ArrayList<Instruction> cmds;

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }
}
