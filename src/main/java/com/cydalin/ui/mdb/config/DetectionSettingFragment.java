/*
 * Selection screen for what a motion detection event triggers, offering six choices: a photo, a 5,
 * 10, 15 or 30 second video, or nothing. getSelectedIndex reads motion_detect, motion_detect_pic
 * and motion_detect_video to pick the index to show. When the user picks an item, buildOptions
 * turns the index back into a photo flag and a video length, and applySelection saves them. Only
 * the last two attributes are ever written.
 */
package com.cydalin.ui.mdb.config;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态检测动作选择。
 */
@Deprecated
public class DetectionSettingFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return ResourceUtil.getString(R.string.mdb_monitor_detection);
    }

    @Override
    public String[] getItemTitles() {
        return ResourceUtil.getStringArray(R.array.mdb_setting_detectsens_act);
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        int motionDetect = getAttrInt("motion_detect");
        int detectPic = getAttrInt("motion_detect_pic");
        int detectTimes = getAttrInt("motion_detect_video");
        // The checks run in order, so a photo flag of 1 wins over any video length. For example,
        // pic 0 with video 15 gives index 3. Index 5 needs motion_detect at 1; with it at 0 and
        // both others at 0, or with an unlisted video length, the result falls through to 0.
        if(motionDetect == 1 && detectPic == 0 && detectTimes == 0){
            return 5;
        }else if(detectPic == 1){//拍照
            return 0;
        }else if(detectTimes == 5){//录像5s
            return 1;
        }else if(detectTimes == 10){//录像10s
            return 2;
        }else if(detectTimes == 15){//录像15s
            return 3;
        }else if(detectTimes == 30){//录像30s
            return 4;
        }
        return 0;
    }


    @Override
    public void onItemSelected(int index) {
        applySelection(index);
    }

    private void applySelection(int index) {
        saveSettings(buildOptions(index), null);
    }

    /**
     * Index meanings must match getSelectedIndex: 0 is photo, 1 to 4 are videos of 5, 10, 15 and
     * 30 seconds, and 5 is neither. An index outside 0 to 5 leaves both attributes null, so an
     * empty list is returned.
     */
    public List<Attribute> buildOptions(int index) {
        List<Attribute> options = new ArrayList<>();
        Attribute detectPic = null, detectTimes = null;
        switch (index) {
            case 0:
                detectPic = new Attribute("motion_detect_pic", 1);
                detectTimes = new Attribute("motion_detect_video", 0);
                break;
            case 1:
                detectPic = new Attribute("motion_detect_pic", 0);
                detectTimes = new Attribute("motion_detect_video", 5);
                break;
            case 2:
                detectPic = new Attribute("motion_detect_pic", 0);
                detectTimes = new Attribute("motion_detect_video", 10);
                break;
            case 3:
                detectPic = new Attribute("motion_detect_pic", 0);
                detectTimes = new Attribute("motion_detect_video", 15);
            break;
            case 4:
                detectPic = new Attribute("motion_detect_pic", 0);
                detectTimes = new Attribute("motion_detect_video", 30);
                break;
            case 5:
                detectPic = new Attribute("motion_detect_pic", 0);
                detectTimes = new Attribute("motion_detect_video", 0);
                break;
        }
        if (detectPic != null) {
            options.add(detectPic);
        }
        if (detectTimes != null) {
            options.add(detectTimes);
        }
        return options;
    }
}
