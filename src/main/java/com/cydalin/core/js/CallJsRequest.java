/*
 * Extends JsRequest with a CallJsParams payload, which is read and written through a getter and
 * setter.
 */
package com.cydalin.core.js;

public class CallJsRequest extends JsRequest {
    CallJsParams params;
    public CallJsParams getParams() {
        return params;
    }

    public void setParams(CallJsParams params) {
        this.params = params;
    }
}
