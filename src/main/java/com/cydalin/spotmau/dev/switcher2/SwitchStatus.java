/*
 * Real-time switch state parsed from JSON: signal, night light, power, channel count and one entry
 * per channel. getChannels sorts the channels by id on first read.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.Collections;

public class SwitchStatus extends JsonResult {

	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 0;

	public int signal;

	/**
	 * light-status 0(关)、1(开)
	 */
	public int light_status;

	public int power;

	/**
	 * 当前支持的开关数量
	 */
	public int channel_num;

	/**
	 * 开关名字、开关状态等信息
	 */
	public ArrayList<Channel> channels;

	private boolean isSort = false;

	/**
	 * Sorts the list in place on the first call that finds it non-null. A list assigned to
	 * channels after that point is not sorted again.
	 */
	public ArrayList<Channel> getChannels() {
		if (!isSort) {
			reSort();
		}
		return channels;
	}

	public void reSort() {
		if (channels != null) {
			Collections.sort(channels);
			isSort = true;
		}
	}

	public static class Channel implements Comparable<Channel> {
		
		/**
		 * 该通道的状态，开（1）或关（0）
		 */
		public int status;

		public String id;

        public String channel_status;
        
        public String channelName;

		
		@Override
		public String toString() {
			return "Channel [id=" + id + ", status=" + status + "]";
		}


		@Override
		public int compareTo(Channel another) {
			// Sorts ascending by string id, so "10" comes before "2". Equal ids return -1, never
			// 0.
			if(id.compareTo(another.id) > 0){
				return 1;
			}else{
				return -1;
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (!(o instanceof Channel)) {
				return false;
			}
			// A channel with a null id equals nothing, itself included.
			if (id == null) {
				return false;
			}
			return id.equals(((Channel) o).id);
		}
	}
	
	
	@Override
	public String toString() {
		return "SwitchStatus [signal=" + signal + ", channel_num=" + channel_num + ", channels=" + channels + "]";
	}
}
