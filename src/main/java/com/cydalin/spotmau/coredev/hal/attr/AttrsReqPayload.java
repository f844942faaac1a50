/*
 * Request body that lists attributes alongside a serial number and version fields. Attributes are
 * added with addAttr and looked up by name with getAttr, and the reply object it supplies is an
 * AttrsResPayload.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class AttrsReqPayload extends JsonPayload {
    /** 请求号*/
    public Integer seri_no;
    /** 版本信息*/
    public Integer version;
    public Integer attrver;
    public List<Attribute> attrs;

    public void addAttr(Attribute attribute) {
        // The list is created lazily, so attrs stays null until the first attribute is added.
        if (attrs == null) {
            attrs = new ArrayList<>();
        }
        attrs.add(attribute);
    }

    public void clear() {
        if (attrs != null) {
            attrs.clear();
            // Dropping the list instead of leaving it empty means getAttr returns null afterwards
            // and the next addAttr starts a new list.
            attrs = null;
        }
    }

    public Attribute getAttr(String attr) {
        Attribute rst = null;
        // A null or empty name, or no list, gives null; otherwise the first exact name match wins,
        // so later duplicates are never returned.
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

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonResult newResPayload() {
        return new AttrsResPayload();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AttrsReqPayload{");
        sb.append("seri_no=").append(seri_no);
        sb.append(", version=").append(version);
        sb.append(", attrs=").append(attrs);
        sb.append('}');
        return sb.toString();
    }

}
