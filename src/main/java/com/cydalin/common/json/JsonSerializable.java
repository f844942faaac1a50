package com.cydalin.common.json;

import java.nio.charset.Charset;

/**
 * An object that travels as JSON text: toJson writes it, fromJson reads a new one of the same kind.
 */
public abstract class JsonSerializable {

    protected static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The bytes this object was read from, or is to be sent as (a CoAP message's payload keeps
     * them here); transient, so never part of the JSON itself.
     */
    public transient byte[] rawData;

    public abstract String toJson();

    /**
     * Reads a new object of this object's kind from the text; null when the text does not parse.
     */
    public abstract JsonSerializable fromJson(String json);

    public JsonSerializable fromJson(byte[] data) {
        if (data == null) {
            return null;
        }
        JsonSerializable read = fromJson(new String(data, UTF8));
        if (read != null) {
            read.rawData = data;
        }
        return read;
    }

    /** The text this object was read from (rawData) when it has one, else its own JSON. */
    public String toJsonString() {
        return rawData != null ? new String(rawData, UTF8) : toJson();
    }
}
