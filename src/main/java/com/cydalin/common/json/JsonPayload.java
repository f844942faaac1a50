package com.cydalin.common.json;

/**
 * Body of a request sent to a device or the cloud. newResPayload gives the object its reply is read
 * into; valid returns 0 when the payload may be sent.
 */
public abstract class JsonPayload extends JsonModel {

    /**
     * The object the reply is read into; a plain JsonResult (status fields only, the bytes in
     * rawData) unless a payload names its own reply type.
     */
    public JsonResult newResPayload() {
        return new JsonResult();
    }

    /**
     * 0 when the payload may be sent; this payload always may.
     */
    public int valid() {
        return 0;
    }

    /**
     * A payload kept as the bytes received; its JSON is that text.
     */
    public static class RawPayload extends JsonPayload {

        @Override
        public JsonResult newResPayload() {
            return new JsonResult();
        }

        @Override
        public int valid() {
            return 0;
        }

        @Override
        public String toJson() {
            return rawData == null ? null : new String(rawData, UTF8);
        }

        @Override
        public JsonModel fromJson(String json) {
            RawPayload payload = newInstance();
            payload.rawData = json == null ? null : json.getBytes(UTF8);
            return payload;
        }

        protected RawPayload newInstance() {
            return new RawPayload();
        }
    }

    /**
     * The state a device reports (ctrl/query_status), kept as the JSON object it sent.
     */
    public static class DeviceStatePayload extends RawPayload {

        @Override
        protected RawPayload newInstance() {
            return new DeviceStatePayload();
        }
    }
}
