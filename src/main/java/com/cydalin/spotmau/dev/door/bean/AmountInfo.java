/*
 * Holds one nullable Integer field, amt, and nothing else.
 */
package com.cydalin.spotmau.dev.door.bean;

public class AmountInfo {
    public Integer amt;
}
