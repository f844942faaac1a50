/*
 * Generic holder pairing a list of items with a time string.
 */
package com.cydalin.spotmau.family.bean;

import java.util.List;

public class TimedListData<T> {
    public List<T> data;
    public String time;
}
