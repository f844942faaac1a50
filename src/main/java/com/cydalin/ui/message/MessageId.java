/*
 * Defines message kinds, each pairing a customGo type string with a rule id string. Several
 * constants share one customGo, such as JoinHome_2 and JoinHome, so customGo alone does not
 * identify a constant; getCustomGo returns its first argument unchanged.
 */
package com.cydalin.ui.message;

public enum MessageId {

    /**
     * Constants ending in _2 carry a longer rule id than their plain counterparts, but the
     * customGo values are the same.
     */
    JoinHome_2("NEW_USER_JOIN_APPLY", "MTEwL2FwcGx5X2ZhbWlseQ=="),
	MDB_ALARM_2("EVENT_MDB_ALARM", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L3N0YXlfYWxlcnQ="),
	
	DEVICE_UPGRADE_2("SYS_FIRMWARE_UPGRADE", "MTAwMS9ldmVudC9kb3duX3N1Y2Nlc3M="),

    IPC_SCENE_PIC("EVENT_CAPT_IMG", "MjUwNC9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfaW1nX250Zg=="),
    IPC_SCENE_VIDEO("EVENT_CAPT_VIDEO", "MjUwNC9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfdmlkZW9fbnRm"),
    
    MDB_SCENE_PIC("EVENT_CAPT_IMG", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfaW1nX250Zg=="),
    MDB_SCENE_VIDEO("EVENT_CAPT_VIDEO", "MjYwMy9kZXYvcmVwb3J0L2V2ZW50L2NhcHRfdmlkZW9fbnRm"),

	JoinHome("NEW_USER_JOIN_APPLY", "54"),
	MDB_ALARM("EVENT_MDB_ALARM", "53"),

    DEVICE_UPGRADE("SYS_FIRMWARE_UPGRADE", "23"),
    SCENE_PIC("EVENT_CAPT_IMG", "75"),
    SCENE_VIDEO("EVENT_CAPT_VIDEO", "76");

	private MessageId(String customGo, String ruleId) {
        this.customGo = customGo;
        this.ruleId = ruleId;
    }
	/**
	 * Both fields are public and are assigned only in the constructor in the shown code.
	 */
	public String customGo;
	public String ruleId;

	// The rule id is not looked up; the given customGo is returned as is.
	public static String getCustomGo(String customGo, String ruleId){
		return customGo;
	}

}
