/*
 * Models a scene as exchanged in JSON: identifying and display fields, nested condition and
 * time-condition lists, triggers under on and actions under out. String constants give the
 * accepted values for action types, joining words, connection kinds and status. The Compare enum
 * converts between comparison symbols and numeric codes.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class SceneBeanForV5 extends JsonPayload {
	public final static String TYPE_CTRL="ctrl";
	public final static String TYPE_TIME="time";
	public final static String TYPE_DELAY = "delay";
	public final static String TYPE_DEV="device";
	public final static String AND = "AND";
	public final static String OR = "OR";

	public final static String DEV_NOTICE="sendNotice";
	public final static String DEV_SMS="sendSms";
	public final static String CONNECTION_VIRTUAL="virtual";
	public final static String CONNECTION_ZIGBEE="zigbee";
	public final static String CONNECTION_WIFI="wifi";
	public final static String CONNECTION_BLUETOOTH = "bluetooth";
	public final static String STATUS_ACTIVE = "active";
	public final static String STATUS_DISABLED = "disabled";
	public String id;
	public Boolean used;
	public String picture;
	public String home_id;
	public String name;
	public String description;
	public String status;
	public int zone_id;
	public String is_advanced;
	public String icon;
	public Integer interval;
	public String desc_video;

	public ArrayList<ArrayList<ConditionBean>> condition; // 多个条件拼接

	public ArrayList<ArrayList<TimeConditionBean>> time_condition;

	@SuppressWarnings("rawtypes")
	@Override
	public JsonResult newResPayload() {
		return null;
	}

	public List<ActionBean> out;//执行的事件
	public List<TriggerBean> on;

	/**
	 * Each constant pairs a symbol with a code from 1 to 5. Both lookups scan values() in order
	 * and fall back to equality, so getCompareValue(">=") gives 4, while "!=" or a null key gives
	 * 1. getComparKey(4) gives ">=" and getComparKey(9) gives "==".
	 */
	public enum Compare{
		Compare_1("==",1),
		Compare_2(">",2),
		Compare_3("<",3),
		Compare_4(">=",4),
		Compare_5("<=",5);

		private String mKey;
		private int mValue;

		private Compare(String key,int value){
			mKey = key;
			mValue = value;
		}

		/**
		 * 根据比较符获取对应的值，找不到时返回 1
		 */
		public static int getCompareValue(String key){
			for(Compare compare:Compare.values()){
				if(compare.mKey.equals(key)){
					return compare.mValue;
				}
			}
			return 1;
		}

		public static String getComparKey(int value){
			for(Compare compare:Compare.values()){
				if(compare.mValue == value){
					return compare.mKey;
				}
			}
			return"==";
		}
	}


	/**
	 * ActionBean and the other nested beans are inner classes, not static ones, so creating one
	 * needs an enclosing SceneBeanForV5 instance.
	 */
	public class ActionBean{
		public String type;
		public String subject;
		public String connection;
		public String to;
		public String extra;
		public String device_id;
		public String in_seconds;
		public String product_category_id;
		public String cmd; // Command
		public String payload; //json
		public String content;//短信，通知
	}

	public class TimeConditionBean{
		public String opt;
		public String left;
		public String conjunction;
		public String right;
	}

	public class ConditionBean{
		public String opt;
		public String left;
		public String conjunction;
		public String right;
		public String grouped;
		public String group;
	}

	public class TriggerBean {
		public String type;
		public String skip_holiday;
		public String of_week;
		public String of_day;
		public String group;
		public String start;
		public String end;
		public String conjunction;
		public String product_category_id;
		public String opt;
		public String left;
		public String right;
	}
}
