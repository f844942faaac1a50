package com.cydalin.asr.aiui.result;

public class SpeechRequest {
    /**
     * Created eagerly so callers can fill fields without a null check.
     */
    public RequestParams userparams = new RequestParams();

    public class RequestParams {
        /* 用户登记成功后，得到的 token 值。*/
        public String access_token;
        /*auth_sign
        【选填字段】开发者服务器端为用户创建的认证签名。*/
        public String auth_sign;
        public String device_id; //【选填字段】表示当前交互设备的 ID
        /**
         * Integer rather than int, so it can stay null when not set.
         */
        public Integer home_id;
        /*context
        【选填字段】用户当前的上下文，以 json 字符串的形式传入
        */
        public String context;
    }
}
