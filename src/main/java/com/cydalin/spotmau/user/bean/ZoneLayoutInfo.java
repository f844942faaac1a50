/*
 * Layout settings for one home, identified by home_id: shown and hidden entries plus a sort flag.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;

public class ZoneLayoutInfo {
    public int home_id;
    public boolean sort;

    public List<Object> hide;
    public List<Object> show;
}
