/*
 * Plain holder for one speech-recognition reply. Every field is public and mutable, with no
 * constructor logic or validation, so callers fill and read it directly. The action strings and
 * speaker-type integers are fixed codes kept alongside the fields.
 */
package com.cydalin.ui.asr.bean;

import com.cydalin.asr.semantic.SemanticResult;

import java.util.ArrayList;
import java.util.HashMap;

public class AsrResponse {
    public static final String ACTION_UNLOCK = "unlock";
    public static final String ACTION_SCENE = "set_scene";
    public static final String ACTION_LOG = "open_log_page";
    public static final String ACTION_MESSAGE = "open_message_page";
    public static final String ACTION_ALBUM_CLOUD = "open_cloud_album";
    public static final String ACTION_ALBUM_LOCAL = "open_local_album";

    public static final int TYPE_HUM = 0;
    public static final int TYPE_AI = 1;

    public boolean suc;
    public boolean isHistroy;
    public String tts;
    public String action;
    public String ctime;

    /**
     * Holds TYPE_HUM or TYPE_AI, but nothing here enforces that range.
     */
    public int speaker_type;//0表示人类语音,1表示机器语音
    public HashMap<String, Object> context;
    public HashMap<String, Object> data;
    public ArrayList<SemanticResult.DeviceItem2> sameDevList;
    public ArrayList<SemanticResult.SceneItem> sameSceneList;
}
