/*
 * Plain data holder with public fields only; du starts at -1 and the rest start at Java defaults.
 */
package com.cydalin.spotmau.dev.ipc.bean;

public class FileRecord {
    public String p;

    public String th;

    public int tp;

    public long du = -1;

    public int sz;


    public long ct;

}
