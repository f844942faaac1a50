/*
 * Reply body for attribute requests, carrying the serial number, version, remaining response time
 * and a list of attributes, with the same lazy add, clear-to-null and first-match lookup as the
 * request body.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import android.text.TextUtils;

import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class AttrsResPayload extends JsonResult {
    /** 请求号*/
    public int seri_no;
    /** 版本信息*/
    public int version;
    /**
     * Unlike the int fields around it, attrver is an Integer, so it stays null when absent instead
     * of reading 0.
     */
    public Integer attrver;
    /** 剩余响应时间 */
    public int remain_time;
    public List<Attribute> attrs;

    public void addAttr(Attribute attribute) {
        if (attrs == null) {
            attrs = new ArrayList<>();
        }
        attrs.add(attribute);
    }

    public void clear() {
        if (attrs != null) {
            attrs.clear();
            attrs = null;
        }
    }
    public Attribute getAttr(String attr) {
        Attribute rst = null;
        if (attrs != null && !TextUtils.isEmpty(attr)) {
            for (Attribute attribute : attrs) {
                if (attribute.getAttrName().equals(attr)) {
                    rst = attribute;
                    break;
                }
            }
        }
        return rst;
    }

}
