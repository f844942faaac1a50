/*
 * Wraps a received Californium Response with a descriptor and an error code and message that
 * callers fill in afterwards; CoapUtils.fromResponse turns it into a Reply.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.json.JsonResult;
import com.cydalin.spotmau.coredev.coap.CoapMessage;

import org.eclipse.californium.core.coap.Response;

public class CoapResponse2 extends PayloadHolder<JsonResult> {

    protected final Response response;
    protected String errorMessage;
    /**
     * Integer.MIN_VALUE means "not yet set", which isUnset tests. Only exactly 200 counts as
     * success, so a code such as 201 reads as a failure.
     */
    protected int errorCode = Integer.MIN_VALUE;

    public CoapResponse2(Response response) {
        super(new CoapMessage());
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMid() {
        return response.getMID();
    }

    public boolean isUnset() {
        return errorCode == Integer.MIN_VALUE;
    }

    public boolean isSuccess() {
        return errorCode == 200;
    }

    @Override
    public String toString() {
        return "Res{mid= " + getMid() +
                ", err= " + errorCode + "[" + errorMessage + "] "
                + connector +
                '}';
    }
}
