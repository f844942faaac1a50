/*
 * Deprecated channel record ordered by descending id; equal ids compare as 1, never 0.
 */
package com.cydalin.spotmau.dev.switcher2;

@Deprecated
public class ChannelInfo implements Comparable<ChannelInfo> {

	public String ch;

	public String channelName;

	public String id;

	int status;
	
	@Override
	public int compareTo(ChannelInfo another) {
		if(id.compareTo(another.id) > 0){
			return -1;
		}else{
			return 1;
		}
	}
}
