/*
 * Maps a scene icon name string to a pair of drawable resources for that scene. getSceneIconType
 * does a linear scan of all constants, compares each stored name with the argument, and returns
 * DEFAULT when nothing matches. The caller then reads getEnableDraw or getDisableDraw for the
 * state it wants to show.
 */
package com.cydalin.ui.asr.bean;

import com.cydalin.spotmau.R;

public enum SceneIconType {
    /**
     * Each constant's string is the key that getSceneIconType matches exactly and
     * case-sensitively. Keys must stay unique, because with a duplicate only the earlier constant
     * would ever be returned.
     */
    DEFAULT("icon_default_scene", R.drawable.voice_scene_default_on, R.drawable.voice_scene_default_offline),
    GET_UP("icon_get_up", R.drawable.voice_scene_getup_on, R.drawable.voice_scene_getup_offline),
    TIMING("icon_timing", R.drawable.voice_scene_timing_on, R.drawable.voice_scene_timing_offline),
    SLEEP("icon_sleep", R.drawable.voice_scene_sleep_on, R.drawable.voice_scene_sleep_offline),
    NIGHT("icon_night", R.drawable.voice_scene_night_on, R.drawable.voice_scene_night_offline),
    RICE("icon_rice", R.drawable.voice_scene_rice_on, R.drawable.voice_scene_rice_offline),
    HAVE_RESET("icon_haverest", R.drawable.voice_scene_haverest_on, R.drawable.voice_scene_haverest_offline),
    GO_HOME("icon_go_home", R.drawable.voice_scene_gohome_on, R.drawable.voice_scene_gohome_offline),
    LEAVE_HOME("icon_leave_home", R.drawable.voice_scene_leaveh_on, R.drawable.voice_scene_leaveh_offline),
    VACATION("icon_vacation", R.drawable.voice_scene_travel_on, R.drawable.voice_scene_travel_offline),
    CLEAN("icon_clean", R.drawable.voice_scene_clean_on, R.drawable.voice_scene_clean_offline),
    PART("icon_part", R.drawable.voice_scene_party_on, R.drawable.voice_scene_party_offline),
    OPEN_DOOR("icon_opendoor", R.drawable.voice_scene_oppendoor_on, R.drawable.voice_scene_oppendoor_offline),
    CLOSE_DOOR("icon_closedoor", R.drawable.voice_scene_closedoor_on, R.drawable.voice_scene_closedoor_offline),
    LIGHTS_ON("icon_lights_on", R.drawable.voice_scene_lighton_on, R.drawable.voice_scene_lighton_offline),
    LIGHTS_OFF("icon_lights_off", R.drawable.voice_scene_lightoff_on, R.drawable.voice_scene_lightoff_offline),
    ELECTRIFY("icon_electrify", R.drawable.voice_scene_electrify_on, R.drawable.voice_scene_electrify_offline),
    CUTOUT("icon_cutout", R.drawable.voice_scene_cutout_on, R.drawable.voice_scene_cutout_offline),
    OPEN_WINDOW("icon_openwindow", R.drawable.voice_scene_openwindow_on, R.drawable.voice_scene_openwindow_offline),
    CLOSE_WINDOW("icon_closewindow", R.drawable.voice_scene_closewindow_on, R.drawable.voice_scene_closewindow_offline),
    WORK("icon_work", R.drawable.voice_scene_gowork_on, R.drawable.voice_scene_gowork_offline),
    OFF_WORK("icon_off_work", R.drawable.voice_scene_offwork_on, R.drawable.voice_scene_offwork_offline),
    BUSINESS_TRIP("icon_business_trip", R.drawable.voice_scene_trip_on, R.drawable.voice_scene_trip_offline),
    ALARM("icon_alarm", R.drawable.voice_scene_alarm_on, R.drawable.voice_scene_alarm_offline),
    NOT_ALARM("icon_not_alarm", R.drawable.voice_scene_unalarm_on, R.drawable.voice_scene_unalarm_offline),
    MONITOR("icon_monitor", R.drawable.voice_scene_monitor_on, R.drawable.voice_scene_monitor_offline),
    CARE("icon_care", R.drawable.voice_scene_care_on, R.drawable.voice_scene_care_offline),
    REMIND("icon_remind", R.drawable.voice_scene_remind_on, R.drawable.voice_scene_remind_offline),
    TAKE_PHOTO("icon_takephoto", R.drawable.voice_scene_takephoto_on, R.drawable.voice_scene_takephoto_offline);



    /**
     * Lookup key compared against the argument of getSceneIconType; every declared constant
     * supplies a non-null value.
     */
    private String mName;
    private int mEnableDraw;
    private int mDisableDraw;

    /**
     * Argument order is the name, then the drawable stored as mDisableDraw, then the one stored as
     * mEnableDraw. For GET_UP, voice_scene_getup_on ends up in mDisableDraw and
     * voice_scene_getup_offline in mEnableDraw.
     */
    SceneIconType(String name, int disable, int enable) {
        mName = name;
        mEnableDraw = enable;
        mDisableDraw = disable;
    }

    /**
     * equals is called on the stored key, not on the argument, so a null name matches nothing and
     * returns DEFAULT instead of throwing. For example, "icon_sleep" returns SLEEP, while
     * "ICON_SLEEP" or an unknown key returns DEFAULT.
     */
    public static SceneIconType getSceneIconType(String name) {
        for (SceneIconType sceneIconType : SceneIconType.values()) {
            if (sceneIconType.mName.equals(name)) {
                return sceneIconType;
            }
        }
        return DEFAULT;
    }

    /**
     * Returns the third constructor argument.
     */
    public int getEnableDraw() {
        return mEnableDraw;
    }

    /**
     * Returns the second constructor argument, for example voice_scene_default_on for DEFAULT.
     */
    public int getDisableDraw() {
        return mDisableDraw;
    }

}
