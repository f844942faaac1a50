/*
 * Holds one outlet channel's name, status and cheq value.
 */
package com.cydalin.spotmau.dev.outlet.bean;

public class ChannelStatus implements Comparable< ChannelStatus > {
    public String ch;//channel number
    public int chstatus;//channel status
    public int cheq = 2;

    @Override
    public int compareTo(ChannelStatus channelStatus) {
        // Compares in reverse, so sorting orders channels by descending ch string, for example
        // ch3, ch2, ch1.
        return (channelStatus).ch.compareTo(this.ch);
    }
}
