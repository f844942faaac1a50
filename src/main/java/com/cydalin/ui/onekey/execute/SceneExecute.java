/*
 * Maps one-key scene actions for cameras, LED lights, infrared sensors, outlets, switches and door
 * locks to a request path plus a JSON payload, and maps a stored path and payload back to the
 * matching enum constant. Each nested enum gives every constant a category, an action path and
 * display text. Its getPayload builds the request body, in some cases from an argument such as
 * seconds, a channel list or a password. Its static lookups scan values() in declaration order and
 * return the first match, or else a fixed default or null. The three static path strings are
 * shared by the IpcExecute and LockExecute constants and by getVoice.
 */
package com.cydalin.ui.onekey.execute;

import android.support.v4.util.ArrayMap;

import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.message.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.message.StreamModeReqPayload;
import com.cydalin.spotmau.coredev.coap.message.TimeReqPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.CountPayload;
import com.cydalin.spotmau.coredev.coap.parser.model.TimePayload;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.attr.AttrsReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.door.bean.DlockPwdPrivilegeReqPayload;
import com.cydalin.spotmau.dev.door.bean.DlockPwdUserReqPayload;
import com.cydalin.spotmau.dev.door.bean.LockVoiceSetReq;
import com.cydalin.spotmau.dev.ipc.bean.PlayAlarmVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PlayCustomVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingInfo;
import com.cydalin.spotmau.dev.ipc.bean.SyncTimeReq;
import com.cydalin.spotmau.dev.payload.GenericRequest;
import com.cydalin.spotmau.dev.switcher2.SwitchChannelsReq;

import java.util.ArrayList;
import java.util.Locale;

public class SceneExecute {
    /**
     * Fills the REQ_SET_ATTR path template with the attribute name and adds a leading slash. The
     * same formatting yields volumePath below, which getVoice compares with equals, so lookups
     * match only paths built in exactly this way.
     */
    private static final String powerSavingPath = "/" + String.format(Locale.getDefault(), CoapPath.REQ_SET_ATTR.getPath(), "power_saving");
    private static final String volumePath = "/" + String.format(Locale.getDefault(), CoapPath.REQ_SET_ATTR.getPath(), "volume");
    /**
     * Action for the LOCKX220 voice constants; getVoice also uses it to choose the map-shaped
     * payload parser.
     */
    private static final String atsPath = "/" + CoapPath.V4_REQ_DEV_ATS.getPath();
    /**
     * Camera actions in three groups: short control paths, V3 paths, and V4 constants whose action
     * is empty or a bare slash. Constructor order is category, action, nameText, statusText,
     * payload; constants given an empty literal payload override getPayload.
     */
    public enum IpcExecute {
        /**
         * Ignores seconds and always requests a single image.
         */
        CAPT_IMG(CategoryType.IPC,  "/ctrl/scene_capt_img",        "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                CaptureImageReq captureImageReq = new CaptureImageReq();
                captureImageReq.count = 1;
                return captureImageReq.toJson();
            }
        },
        /**
         * The seconds argument becomes the recording duration carried by TimeReqPayload.
         */
        CAPT_VIDEO(CategoryType.IPC,  "/ctrl/scene_capt_video",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                TimeReqPayload timeReqPayload = new TimeReqPayload(seconds);
                return timeReqPayload.toJson();
            }
        },
        /**
         * OPEN and CLOSE fall back to the base getPayload, which returns their literal empty JSON
         * object.
         */
        OPEN(CategoryType.IPC,        "/ctrl/restart",             "",   "",        "{}"          ),
        CLOSE(CategoryType.IPC,       "/ctrl/standby",             "",   "",        "{}"          ),
        Alert(CategoryType.IPC,       "/ctrl/audio_alert",         "发出声音警报",   "",        "{}"          ) {
            @Override
            public String getPayload(long seconds){
                // Ignores seconds and always sends 15, the same duration that appears in
                // Alert_V3's literal payload.
                SyncTimeReq syncTimeReq = new SyncTimeReq(15);
                return syncTimeReq.toJson();
            }
        },

        CAPT_IMG_V3(CategoryType.IPC,  "/dev/opera/scene_capt_img",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                CaptureImageReq captureImageReq = new CaptureImageReq();
                captureImageReq.count = 1;
                return captureImageReq.toJson();
            }
        },
        CAPT_VIDEO_V3(CategoryType.IPC,  "/dev/opera/scene_capt_video",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                TimeReqPayload timeReqPayload = new TimeReqPayload(seconds);
                return timeReqPayload.toJson();
            }
        },
        CAPT_VOICE_V3(CategoryType.IPC,  "/dev/opera/play_alarm_voice",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                // seconds is narrowed to int by a cast, so values above Integer.MAX_VALUE wrap
                // around.
                PlayAlarmVoiceReq playAlarmVoiceReq = new PlayAlarmVoiceReq((int)seconds);
                return playAlarmVoiceReq.toJson();
            }
        },
        CUSTOM_VOICE_V3(CategoryType.IPC,  "/dev/opera/play_voice",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                PlayCustomVoiceReq playAlarmVoiceReq = new PlayCustomVoiceReq((int)seconds);
                return playAlarmVoiceReq.toJson();
            }
        },
        /**
         * OPEN_V3 and CLOSE_V3 share one action and differ only in attr_value, so getIpcExecute
         * has to inspect the payload to tell them apart.
         */
        OPEN_V3(CategoryType.IPC,        "/dev/set/attr/run_status",  "",   "",        "{\"attrs\":[{\"attr_name\":\"run_status\",\"attr_value\":1}]}"          ),
        CLOSE_V3(CategoryType.IPC,       "/dev/set/attr/run_status",  "",   "",        "{\"attrs\":[{\"attr_name\":\"run_status\",\"attr_value\":0}]}"          ),
        Alert_V3(CategoryType.IPC,       "/dev/set/attr/audio_alert",         "发出声音警报",   "",        "{\"attrs\":[{\"attr_name\":\"audio_alert\",\"attr_value\":{\"enable\":1,\"duration\":15}}]}"          ),
        MODE_SAVING_V3(CategoryType.IPC,       powerSavingPath,         "",   "",        ""          ){
            @Override
            public String getPayload(long seconds) {
                PowerSavingInfo powerSavingInfo=new PowerSavingInfo();
                powerSavingInfo.enable=1;
                // enable is always 1; only the time comes from the argument, narrowed to int.
                powerSavingInfo.time=(int)seconds;
                // Wraps the setting in an attrs list, giving the same shape as the literal
                // run_status payloads above.
                Attribute attribute=new Attribute("power_saving",powerSavingInfo);
                AttrsReqPayload attrsReqPayload=new AttrsReqPayload();
                attrsReqPayload.addAttr(attribute);
                return attrsReqPayload.toJson();
            }
        },

        /**
         * V4 capture sends a CountPayload with c set to 1 instead of a CaptureImageReq. Because
         * the action is empty, a reverse lookup with an empty path stops here first.
         */
        CAPT_IMG_V4(CategoryType.IPC,  "",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                CountPayload countPayload = new CountPayload();
                countPayload.c = 1;
                return countPayload.toJson();
            }
        },
        CAPT_VIDEO_V4(CategoryType.IPC,  "",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                TimePayload timePayload = new TimePayload(seconds);
                return timePayload.toJson();
            }
        },
        /**
         * Builds the same PlayCustomVoiceReq as CUSTOM_VOICE_V4 below, not the PlayAlarmVoiceReq
         * used by CAPT_VOICE_V3.
         */
        CAPT_VOICE_V4(CategoryType.IPC,  "/",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                PlayCustomVoiceReq playAlarmVoiceReq = new PlayCustomVoiceReq((int)seconds);
                return playAlarmVoiceReq.toJson();
            }
        },
        CUSTOM_VOICE_V4(CategoryType.IPC,  "",    "",            "",        ""             ){
            @Override
            public String getPayload(long seconds){
                PlayCustomVoiceReq playAlarmVoiceReq = new PlayCustomVoiceReq((int)seconds);
                return playAlarmVoiceReq.toJson();
            }
        };





        public final CategoryType categoryType;
        public final String action;
        public final String nameText;
        public final String statusText;
        public final String payload;

        /**
         * Assignment order differs from parameter order; each field still receives its own
         * argument.
         */
        IpcExecute(CategoryType categoryType, String action, String nameText, String statusText, String payload) {
            this.categoryType = categoryType;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.nameText = nameText;
        }

        /**
         * Base version ignores seconds and returns the literal from the constructor; only
         * constants with a fixed body rely on it.
         */
        public String getPayload(long seconds) {
            return payload;
        }

        /**
         * Reverse lookup: returns the first constant whose action equals path. OPEN_V3 and
         * CLOSE_V3 also need a payload substring check, so payload must be non-null whenever path
         * equals their shared action. If nothing matches, the result is CAPT_IMG_V3.
         */
        public static IpcExecute getIpcExecute(String path, String payload) {
            for (IpcExecute execute : values()) {
                if (execute.action.equals(path)){
                    // Example: run_status path with payload containing "attr_value":0. OPEN_V3
                    // fails its substring check, so the loop goes on to CLOSE_V3, which matches.
                    // The substring has no space after the colon, so it must match the payload
                    // text exactly.
                    if(execute== OPEN_V3){
                        if( payload.contains("\"attr_value\":1")){
                            return execute;
                        }
                    }else if(execute== CLOSE_V3){
                        if( payload.contains("\"attr_value\":0")){
                            return execute;
                        }
                    }else {
                        return execute;
                    }
                }
            }
            return CAPT_IMG_V3;
        }
    }


    /**
     * LED actions. The three SET_MODE constants share the set-mode path and differ only in mode
     * (3, 2, 1). Close and Open use their own paths with mode 0. Constructor order is category,
     * action, statusText, mode, payload.
     */
    public enum LedExecute {
        SET_MODE_STREAM(CategoryType.LedLight,  "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),        "Stream mode",          3,        "{}"             ){
            @Override
            public String getPayload(){
                // Only mode varies among the three mode constants; the other three arguments are
                // the same fixed values in each.
                StreamModeReqPayload streamModeReqPayload = new StreamModeReqPayload(mode,0,12000,100);
                return streamModeReqPayload.toJson();
            }
        },
        SET_MODE_SUN(CategoryType.LedLight,     "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),        "Sunlight mode",          2,        "{}"             ){
            @Override
            public String getPayload(){
                StreamModeReqPayload streamModeReqPayload = new StreamModeReqPayload(mode,0,12000,100);
                return streamModeReqPayload.toJson();
            }
        },
        SET_MODE_COLOR(CategoryType.LedLight,   "/" + CoapPath.REQ_CTRL_SET_MODE.getPath(),        "Colour mode",          1,        "{}"             ){
            @Override
            public String getPayload(){
               StreamModeReqPayload streamModeReqPayload = new StreamModeReqPayload(mode,0,12000,100) ;
                return streamModeReqPayload.toJson();
            }
        },
        Close(CategoryType.LedLight,               "/" + CoapPath.REQ_CTRL_LIGHTOFF.getPath(),               "Turn off",          0,        "{}"         ),
        Open(CategoryType.LedLight,                "/" + CoapPath.REQ_CTRL_LIGHTON.getPath(),                "Turn on",          0,        "{}"         );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        public final int mode;

        LedExecute(CategoryType categoryType, String action, String statusText,int mode, String payload) {
            this.categoryType = categoryType;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.mode = mode;
        }

        public String getPayload() {
            return payload;
        }

        /**
         * Close and Open match on path alone. For the shared set-mode path, the payload is parsed
         * and its mode must equal the constant's. Example: mode 2 skips SET_MODE_STREAM (3) and
         * returns SET_MODE_SUN. A null parse result or an unknown mode matches none of the three
         * and ends at the Close default.
         */
        public static LedExecute getLedExecute(String path, String payload) {
            for (LedExecute execute : values()) {
                if (execute.action.equals(path) ){
                    // Comparing against SET_MODE_STREAM.action covers all three mode constants,
                    // because they share that path.
                    if(execute.action.equals(SET_MODE_STREAM.action)){
                        StreamModeReqPayload streamModeReqPayload = JsonUtils.fromJson(payload,StreamModeReqPayload.class);
                        if(streamModeReqPayload!=null &&
                                streamModeReqPayload.mode==execute.mode){
                            return execute;
                        }
                    }else{
                        return execute;
                    }
                }
            }
            return Close;
        }
        /**
         * Exact statusText match. Every constant has distinct text, so at most one can match;
         * returns null when none does.
         */
        public static LedExecute getLedExecute(String statusText) {
            for (LedExecute execute : values()) {
                if (execute.statusText.equals(statusText)){
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * Both constants have an empty action and an empty JSON object payload, so they differ only in
     * statusText.
     */
    public enum InfraredExecute {
        DEFENCE(CategoryType.SensorInfrared,  "",        "Arm",         "{}"           ),
        DEFENCE_NO(CategoryType.SensorInfrared,  "",        "Disarm",         "{}"           );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;

        InfraredExecute(CategoryType categoryType, String action, String statusText, String payload) {
            this.categoryType = categoryType;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
        }

        public String getPayload() {
            return payload;
        }

        /**
         * Falls back to DEFENCE when the text matches neither constant.
         */
        public static InfraredExecute getInfraredExecute(String statusText) {
            for (InfraredExecute execute : values()) {
                if (execute.statusText.equals(statusText)){
                    return execute;
                }
            }
            return DEFENCE;
        }
        /**
         * Both actions are empty, so an empty action matches DEFENCE first and any other action
         * reaches the DEFENCE fallback; this method returns DEFENCE for every input.
         */
        public static InfraredExecute getExecuteByAction(String action) {
            for (InfraredExecute execute : values()) {
                if (execute.action.equals(action)){
                    return execute;
                }
            }
            return DEFENCE;
        }
    }

    /**
     * Outlet actions. Constructor order is category, action, statusText, channelName,
     * channelState, payload, chanelKey. channelName and channelState are empty for every constant.
     */
    public enum OutletExecute {
        OPEN_CHANEL(CategoryType.Switcher,  "/" + CoapPath.REQ_CTRL_SWITCHON.getPath(),   "Turn on",            "",        "",        "{}",       ""        ),
        CLOSE_CHANEL(CategoryType.Switcher,  "/" + CoapPath.REQ_CTRL_SWITCHOFF.getPath(),  "Turn off",            "",        "",        "{}",       ""  ),
        OPEN_LIGHT(CategoryType.Switcher,   "/ctrl/turn_on_light",           "On",            "",        "",        "{}",          "light"        ),
        CLOSE_LIGHT(CategoryType.Switcher,  "/ctrl/turn_off_light",          "Off",            "",        "",        "{}",         "light"         );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        public final String chanelKey;
        public final String channelName;
        public final String channelState;

        OutletExecute(CategoryType categoryType, String action, String statusText, String channelName, String channelState, String payload, String chanelKey) {
            this.categoryType = categoryType;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.chanelKey = chanelKey;
            this.channelName = channelName;
            this.channelState = channelState;
        }

        /**
         * The two channel constants build their body from the channel list, so chanels must be
         * non-null for them. Example: ["1","2"] becomes a two-element array inside
         * SwitchChannelsReq. The light constants return their literal. The test compares action
         * strings rather than identity; the light actions differ, so the outcome is the same.
         */
        public String getPayload(ArrayList<String> chanels) {
            if(OPEN_CHANEL.action.equals(this.action) || CLOSE_CHANEL.action.equals(this.action)){
                String[] chanelArr=new String[chanels.size()];
                chanels.toArray(chanelArr);
                SwitchChannelsReq switchChannelsReq = new SwitchChannelsReq(chanelArr);
                return switchChannelsReq.toJson();
            }else{
                return payload;
            }
        }


        /**
         * First constant whose action equals path, or null.
         */
        public static OutletExecute getExecute(String path) {
            for (OutletExecute execute : values()) {
                if (execute.action.equals(path)){
                    return execute;
                }
            }
            return null;
        }
        /**
         * statusText must match exactly, and the given key must contain the constant's chanelKey.
         * The channel constants carry an empty key, which String.contains finds in any string,
         * while the light constants need a key containing "light". Example: ("On", "main_light")
         * returns OPEN_LIGHT. chanelKey must be non-null once a statusText matches.
         */
        public static OutletExecute getExecute(String statusText,String chanelKey) {
            for (OutletExecute execute : values()) {
                if (execute.statusText.equals(statusText) && chanelKey.contains(execute.chanelKey)){
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * Same constants, payload building and lookups as OutletExecute, but as a separate enum type,
     * so a value of one cannot stand in for the other.
     */
    public enum SwitchExecute {
        OPEN_CHANEL(CategoryType.Switcher,  "/" + CoapPath.REQ_CTRL_SWITCHON.getPath(),   "Turn on",            "",        "",        "{}",         ""         ),
        CLOSE_CHANEL(CategoryType.Switcher,  "/" + CoapPath.REQ_CTRL_SWITCHOFF.getPath(),  "Turn off",            "",        "",        "{}",      ""  ),
        OPEN_LIGHT(CategoryType.Switcher,   "/ctrl/turn_on_light",           "On",            "",        "",        "{}",      "light"         ),
        CLOSE_LIGHT(CategoryType.Switcher,  "/ctrl/turn_off_light",          "Off",            "",        "",        "{}",       "light"        );

        public final CategoryType categoryType;
        public final String action;
        public final String statusText;
        public final String payload;
        public final String chanelKey;
        public final String channelName;
        public final String channelState;

        SwitchExecute(CategoryType categoryType, String action, String statusText, String channelName, String channelState, String payload, String chanelKey) {
            this.categoryType = categoryType;
            this.action = action;
            this.statusText = statusText;
            this.payload = payload;
            this.chanelKey = chanelKey;
            this.channelName = channelName;
            this.channelState = channelState;
        }

        public String getPayload(ArrayList<String> chanels) {
            if(OPEN_CHANEL.action.equals(this.action) || CLOSE_CHANEL.action.equals(this.action)){
                String[] chanelArr=new String[chanels.size()];
                chanels.toArray(chanelArr);
                SwitchChannelsReq switchChannelsReq = new SwitchChannelsReq(chanelArr);
                return switchChannelsReq.toJson();
            }else{
                return payload;
            }
        }


        public static SwitchExecute getExecute(String path) {
            for (SwitchExecute execute : values()) {
                if (execute.action.equals(path)){
                    return execute;
                }
            }
            return null;
        }
        public static SwitchExecute getExecute(String statusText,String chanelKey) {
            for (SwitchExecute execute : values()) {
                if (execute.statusText.equals(statusText) && chanelKey.contains(execute.chanelKey)){
                    return execute;
                }
            }
            return null;
        }
    }

    /**
     * Door lock actions. mode holds the voice level 0–3, or -1 for the unlock constants. type
     * selects the payload format and goes with the path: 0 with the set_voice path, 1 with
     * volumePath, 2 with atsPath. Constructor order is category, action, nameText, statusText,
     * mode, type, payload.
     */
    public enum LockExecute {
        LOCK_LOS15_VOICE_3(CategoryType.DoorLock,  "/ctrl/set_voice", "",   "",      3,    0,    "{}"),
        LOCK_LOS15_VOICE_2(CategoryType.DoorLock,  "/ctrl/set_voice",    "",   "",      2,    0,    "{}"),
        LOCK_LOS15_VOICE_1(CategoryType.DoorLock,  "/ctrl/set_voice",    "",   "",      1,    0,    "{}"),
        LOCK_LOS15_VOICE_0(CategoryType.DoorLock,  "/ctrl/set_voice",    "",   "",      0,    0,    "{}"),

        LOCK20_VOICE_3(CategoryType.DoorLock,  volumePath, "",   "",      3,    1,    "{}"),
        LOCK20_VOICE_2(CategoryType.DoorLock,  volumePath,    "",   "",      2,    1,    "{}"),
        LOCK20_VOICE_1(CategoryType.DoorLock,  volumePath,    "",   "",      1,    1,    "{}"),
        LOCK20_VOICE_0(CategoryType.DoorLock,  volumePath,    "",   "",      0,    1,    "{}"),

        LOCKX220_VOICE_3(CategoryType.DoorLock,  atsPath, "",   "",      3,    2,    "{}"),
        LOCKX220_VOICE_2(CategoryType.DoorLock, atsPath,     "",   "",      2,    2,    "{}"),
        LOCKX220_VOICE_1(CategoryType.DoorLock, atsPath,      "",   "",      1,    2,    "{}"),
        LOCKX220_VOICE_0(CategoryType.DoorLock, atsPath,      "",   "",      0,    2,    "{}"),


        /**
         * The unlock constants override the two-argument getPayload to send password and
         * privilege. Their mode of -1 is what lets getLockExecute find them, because getVoice
         * returns -1 for any path it does not parse.
         */
        LOCK_LOS15_OPEN_4(CategoryType.DoorLock,  "ctrl/unlocking","",    "",      -1,    0,    "{}"){
            @Override
            public String getPayload(String pwdCode, int privilege){
                DlockPwdUserReqPayload dlockPwdUserReqPayload = new DlockPwdUserReqPayload(pwdCode, privilege);
                return dlockPwdUserReqPayload.toJson();
            }
        },

        LOCK20_OPEN_4(CategoryType.DoorLock, "dev/opera/unlocking",            "",        "",     -1,    1,         "{}"   ){
            @Override
            public String getPayload(String pwdCode, int privilege){
                DlockPwdPrivilegeReqPayload dlockPwdPrivilegeReqPayload = new DlockPwdPrivilegeReqPayload(pwdCode,privilege);
                return dlockPwdPrivilegeReqPayload.toJson();
            }
        }
        ;
        public final CategoryType categoryType;
        public final String action;
        public final String nameText;
        public final String statusText;
        public final String payload;
        public final int mode;
        public final int type;

        LockExecute(CategoryType categoryType, String action, String nameText, String statusText,int mode,int type, String payload) {
            this.categoryType = categoryType;
            this.action = action;
            this.nameText = nameText;
            this.statusText = statusText;
            this.payload = payload;
            this.mode = mode;
            this.type=type;
        }

        // payload format depends on the lock protocol type
        public String getPayload() {
            // Example: LOCK20_VOICE_2 has type 1 and gives an attrs list holding volume 2.
            // LOCKX220_VOICE_1 has type 2 and gives a single-entry map holding 1.
            switch (type) {
                case 0: {
                    LockVoiceSetReq lockVoiceSetReq = new LockVoiceSetReq(mode);
                    return lockVoiceSetReq.toJson();
                }
                case 1: {
                    Attribute attribute=new Attribute("volume",mode);
                    AttrsReqPayload attrsReqPayload=new AttrsReqPayload();
                    attrsReqPayload.addAttr(attribute);
                    return attrsReqPayload.toJson();
                }
                case 2: {
                    // Capacity 1 for the single entry. The key used here has to be the one
                    // getVoice reads back with req.get, or reverse lookup cannot recover the
                    // level.
                    ArrayMap<String,Integer> req=new ArrayMap<String,Integer>(1);
                    req.put("",mode);
                    GenericRequest genericRequest= new GenericRequest();
                    genericRequest.req=req;
                    return genericRequest.toJson();
                }
                // Every declared constant has type 0, 1 or 2, so this branch is not reached by
                // them.
                default: {
                    LockVoiceSetReq lockVoiceSetReq = new LockVoiceSetReq(mode);
                    return lockVoiceSetReq.toJson();
                }
            }
        }

        /**
         * Base version ignores password and privilege and returns the voice payload; only the
         * unlock constants override it.
         */
        public String getPayload(String pwdCode, int privilege){
            return getPayload();
        }

        /**
         *获取执行命令
         */
        public static LockExecute getLockExecute(String path, String payload){
            // Decodes the voice level first, then requires both action and mode to match. Example:
            // volumePath with attrs [{volume, 1.0}] gives voice 1 and returns LOCK20_VOICE_1. Path
            // "ctrl/unlocking" gives -1 and matches LOCK_LOS15_OPEN_4. Anything else falls back to
            // LOCK_LOS15_VOICE_3.
            int voice=getVoice(path,payload);
            for (LockExecute execute : values()) {
                if (execute.action.equals(path) && voice==execute.mode ){
                    return execute;
                }
            }
            return LOCK_LOS15_VOICE_3;
        }

        /**
         * Returns -1 when the path is not one of the three voice paths or when no numeric level
         * can be read from the payload.
         */
        private static int getVoice(String path, String payload){
            int voice=-1;
            if("/ctrl/set_voice".equals(path)){
                LockVoiceSetReq lockVoiceSetReq = JsonUtils.fromJson(payload,LockVoiceSetReq.class);
                if(lockVoiceSetReq!=null){
                    voice=lockVoiceSetReq.voice;
                }
            }else if(volumePath.equals(path)){
                AttrsReqPayload attrsReqPayload = JsonUtils.fromJson(payload,AttrsReqPayload.class);
                // Only the first attribute is inspected, and only when its name is exactly
                // "volume".
                if(attrsReqPayload!=null && attrsReqPayload.attrs!=null && !attrsReqPayload.attrs.isEmpty()
                        && attrsReqPayload.attrs.get(0)!=null){
                    Attribute attribute = attrsReqPayload.attrs.get(0);
                    if(!StringUtils.isEmpty(attribute.getAttrName()) && attribute.getAttrName()
                            .equals("volume")
                            ){
                        Object voiceObj = attribute.getAttrValue();
                        // The attribute value is an untyped Object, so both Double and Integer are
                        // accepted. A Double is truncated by intValue (2.0 gives 2); any other
                        // type leaves -1.
                        if(voiceObj instanceof Double){
                            voice=((Double)voiceObj).intValue();
                        }else if(voiceObj instanceof Integer){
                            voice=(Integer) voiceObj;
                        }
                    }
                }
            }else if(atsPath.equals(path)){
                // Parsed as a raw map because the type-2 payload is a single-entry map, not a
                // typed request.
                ArrayMap req=JsonUtils.fromJson(payload,ArrayMap.class);
                if(req!=null){
                    Object voiceObj=req.get("");
                    if(voiceObj instanceof Double){
                        voice=((Double)voiceObj).intValue();
                    }else if(voiceObj instanceof Integer){
                        voice=(Integer)voiceObj;
                    }
                }
            }
            return voice;
        }

        /**
         * 获取执行类型
         * @param statusText 状态文本
         * @param type 类型
         */
        public static LockExecute getLockExecute(String statusText, int type) {
            // Every constant has an empty statusText. An empty text with type 0 therefore returns
            // LOCK_LOS15_VOICE_3, with type 1 LOCK20_VOICE_3, with type 2 LOCKX220_VOICE_3, and
            // any other text or type returns null.
            for (LockExecute execute : values()) {
                if (execute.statusText.equals(statusText) && execute.type==type){
                    return execute;
                }
            }
            return null;
        }
    }

}
