package com.cydalin.common.json;

import com.cydalin.common.log.Logs;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A JSON object mapped field by field with Gson. rawData (see JsonSerializable) is never written
 * to the JSON.
 */
public class JsonModel extends JsonSerializable {

    protected static final Gson GSON = new Gson();

    /**
     * The object written by toJson; subclasses may hand out another one.
     */
    public Object getGsonableObject() {
        return this;
    }

    @Override
    public String toJson() {
        return GSON.toJson(getGsonableObject());
    }

    @Override
    public JsonModel fromJson(String json) {
        try {
            return GSON.fromJson(json, getClass());
        } catch (JsonParseException e) {
            Logs.error("JsonModel", "parse " + getClass().getSimpleName() + " error: " + e);
            return null;
        }
    }

    @Override
    public JsonModel fromJson(byte[] data) {
        return (JsonModel) super.fromJson(data);
    }
}
