/*
 * Request payload whose JSON form is only the attribute map, since getGsonableObject returns
 * attrMap instead of the whole object; replies are plain JsonResult.
 */
package com.cydalin.spotmau.coredev.coap.parser.model;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonResult;

import java.util.Map;

/**
 * 消息中 payload的公共描述payload
 */
public class AttrMapPayload extends JsonPayload {

    public Map<String, Object> attrMap;	//	设备请求属性

    @Override
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    /**
     * 序列化时只输出 attrMap
     */
    @Override
    public Object getGsonableObject() {
        return attrMap;
    }
}
