/*
 * Declares a device message handler that turns Californium requests and responses into the
 * project's request and response wrappers, and builds a token string from a message, a token key
 * and a sequence number. Parsing can end in an expired-key or number-format error, and request
 * parsing can also fail on invalid parameters or a bad pattern.
 */
package com.cydalin.spotmau.coredev.coap.interfaces;

import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.exception.InvalidParamException;

import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;

public interface CoapCodec extends com.cydalin.spotmau.coredev.api.DeviceMessageHandler{
    String encodeToken(CoapMessage rspMsg, String tokenKey, int sn) throws InvalidParamException;
    CoapRequest parseRequest(Request request, boolean forwardCtr) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException;
    CoapResponse2 parseResponse(Response response, boolean forwardCtr, String path) throws ExpiredKeyException, NumberFormatException;
}
