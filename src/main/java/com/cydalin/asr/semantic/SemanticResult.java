/*
 * Data holder for one semantic interaction result: type starts as TEXT and may be set to ACTION or
 * MEDIA, alongside text, url, ctime, a free-form data map and optional device and scene lists.
 */
package com.cydalin.asr.semantic;

import java.util.ArrayList;
import java.util.HashMap;

public class SemanticResult {
    public static final String TEXT="text";//文字
    public static final String ACTION = "action"; //action 意图
    public static final String MEDIA = "media"; //媒体

    public String type=TEXT;
    //文字
    public String text; //如： "我给你讲一个笑话好吗？"
    public String url;
    public String ctime;

    public HashMap<String,Object> data; //表示结果的内容
    public ArrayList<DeviceItem2> devices;
    public ArrayList<SceneItem> scenes;

    /**
     * SceneItem and DeviceItem2 are inner, non-static classes, so creating one by hand needs an
     * enclosing SemanticResult instance.
     */
    public class SceneItem{
        public String zone_id;
        public String scene_id;
        public String scene_name;
        public String zone_name;
        public boolean enable;
    }

    public class DeviceItem2 {
        public String zone_id;
        public String device_id;
        public String device_name;
        public String zone_name;
        public boolean enable;
    }
}
