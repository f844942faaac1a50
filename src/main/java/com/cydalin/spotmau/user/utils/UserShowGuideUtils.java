/*
 * Tracks which user guides have been shown. Each GuideKey names a settings entry (mType) and a bit
 * position (mCode). Keys with the same mType share one int, so one entry can hold up to 32 flags.
 * setGuideShown sets the key's bit and isGuideShown tests it, and both read the current int first.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

/**
 * 个人相关引导判定
 */
public class UserShowGuideUtils {

    public enum GuideKey{
    	HOME_CARD("home_guide", 0),
    	HOME_MSG("home_guide", 1),
    	HOME_BACK("home_guide", 2),
        DEV_TAB_ITEM("dev_tab_guide", 0),
    	DEV_TAB_SET("dev_tab_guide", 1),
        SCENE_TAB_ITEM("scene_tab_guide", 0),
    	PERSON_TAB_QRCODE("setting_guide", 0),
    	PERSON_TAB_SET("setting_guide", 1),
    	FAMILY_FACE("setting_guide", 2),
        FAMILY_VOICE_BOX("setting_guide", 3),
    	FAMILY_ADD_MEMBER("setting_guide", 4),
    	USER_FACE("setting_guide", 5),
    	USER_WECHAT_BIND("setting_guide", 6),
        MSG_SET("setting_guide", 7),

        MDB_HOR ("dev_mdb_guide", 0),
        MDB_ALBUM ("dev_mdb_guide", 1),
        MDB_SHRINK ("dev_mdb_guide", 2),
        MDB_LIGHT ("dev_mdb_guide", 3),
        MDB_FACE_MEM ("dev_mdb_guide", 4),
        MDB_FACE_MARK ("dev_mdb_guide", 5),
        MDB_CALL_ADD ("dev_mdb_guide", 6),
        MDB_SCREEN_ON ("dev_mdb_guide", 7),
        MDB_BREATHING_LIGHT ("dev_mdb_guide", 8),
        MDB_TALK ("dev_mdb_guide", 9),
        MDB_WIFI ("dev_mdb_guide", 10),
        MDB_POWER ("dev_mdb_guide", 11),

        ;
    	
    	public String mType;
    	public int mCode;
    	
    	GuideKey(String type, int code){
    		mType = type;
    		mCode = code;
    	}
    }
    
    public static void setGuideShown(GuideKey key){
        int bits = getGuideBits(key.mType);
        // Example: MDB_POWER has code 11, so this sets bit 1 << 11 = 2048 in the "dev_mdb_guide"
        // entry and keeps the bits already set.
        bits |= (1 << key.mCode);
        AppSettings.getInstance().putInt(1, IAppSettingManager.ModuleType.USER, key.mType, bits);
    }
    
    public static boolean isGuideShown(GuideKey key){
        int bits = getGuideBits(key.mType);
        return (bits & (1 << key.mCode)) != 0;
    }
    
    private static int getGuideBits(String type){
        // A missing entry reads as 0, so every guide starts as not shown.
        return AppSettings.getInstance().getInt(1, IAppSettingManager.ModuleType.USER, type, 0);
    }
}
