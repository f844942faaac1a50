/*
 * Base for messages that pair a CoapMessage connector with a JSON-serializable payload and an
 * optional tag. getJson turns the payload into text and returns "{}" whenever there is nothing to
 * send, so callers never receive null from it.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.json.JsonSerializable;
import com.cydalin.spotmau.coredev.coap.CoapMessage;

/**
 * 封装的消息基类
 * 主要负责持有连接对象与消息对象，以及将消息有效数据转化为Json字符串
 * @param <T> JSON序列化对象
 */

public abstract class PayloadHolder<T extends JsonSerializable> {

    /**
     * Coap连接对象
     */
    protected final CoapMessage connector;

    /**
     * 承载的消息
     */
    protected T payload;

    /**
     * 附属标签
     */
    protected String tag;

    protected PayloadHolder(CoapMessage connector) {
        this.connector = connector;
    }

    public CoapMessage getConnector() {
        return connector;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public String getJson() {
        // A null payload gives "{}". So does a toJson result of null, the text "null", or an empty
        // string.
        if (payload == null) {return "{}";}

        String jsonStr = payload.toJson();
        // 处理规则，空json对象返回'{}'
        if (jsonStr == null || "null".equals(jsonStr) || jsonStr.isEmpty()) {
            jsonStr = "{}";
        }
        return jsonStr;
    }

    public String getTag(){
        return tag;
    }

    /**
     * Returns this, so the tag can be set inside a call chain.
     */
    public PayloadHolder<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

}
