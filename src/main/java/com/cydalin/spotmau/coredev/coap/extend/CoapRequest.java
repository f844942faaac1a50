/*
 * Wraps a Californium Request together with a CoapMessage descriptor (the inherited connector) and
 * keeps the two in step in both directions. One constructor reads an incoming request into the
 * descriptor. The other builds an outgoing request from a filled descriptor; callers then set the
 * MID, token, URI and payload, may call applyAckTimeout, and serialize with toBytes. A shared
 * 32-bit counter supplies serial numbers.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.spotmau.coredev.command.dispatch.SequenceCounter;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.exception.InvalidParamException;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.network.serialization.Serializer;

public class CoapRequest extends PayloadHolder<JsonPayload> {

    /**
     * Static, so every request in the process draws from one sequence. getSerialNumber returns 0
     * until generateSerialNumber has been called.
     */
    public static SequenceCounter commandHelper = SequenceCounter.create32();

    protected final Request request;
    protected int serialNumber;

    public CoapRequest(Request request) {
        super(new CoapMessage());
        this.request = request;
        connector.type = this.request.getType();
        connector.code = this.request.getCode().value;
        connector.path = this.request.getOptions().getUriPathString();
        // For an incoming request, host and port are fixed constants rather than values taken from
        // the request's source.
        connector.host = "255.255.255.255";
        connector.port = 8090;
        // The device id comes from the first query containing dev_id, from or fi, and is null if
        // none does; the full query string is then also copied into the descriptor.
        connector.id = CoapUtils.parseDeviceId(this.request.getOptions().getUriQuery());
        this.applyUriQuery(this.request.getOptions().getUriQueryString());
    }

    protected void applyUriQuery(String query) {
        connector.addQuery(query);
    }

    public CoapRequest(CoapMessage options) throws InvalidParamException {
        super(options);
        // options.code must be a code number Californium knows, or CoAP.Code.valueOf throws. The
        // content format is applied only when positive, so a format of 0 is never set.
        this.request = new Request(CoAP.Code.valueOf(options.code));
        request.setType(connector.type);
        if (connector.contentFormat > 0) {
            request.getOptions().setContentFormat(connector.contentFormat);
        }
    }

    /**
     * Only a positive ackTimeout replaces the defaults, and it also turns off retransmission for
     * this request: a request neither acknowledged nor answered by then times out and is
     * cancelled, so the endpoint does not resend it.
     */
    public void applyAckTimeout() {
        if (connector.ackTimeout > 0L) {
            ACK_TIMER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!request.isAcknowledged() && request.getResponse() == null && !request.isCanceled()) {
                        request.setTimedOut(true);
                        request.cancel();
                    }
                }
            }, connector.ackTimeout);
        }
    }

    /**
     * Bound to the main looper, so the timeout check in applyAckTimeout always runs on the main
     * thread, whichever thread scheduled it.
     */
    private static final Handler ACK_TIMER = new Handler(Looper.getMainLooper());

    public byte[] toBytes() {
        return new Serializer().serialize(request).getBytes();
    }

    public Request getRequest() {
        return this.request;
    }

    public PayloadHolder setMid(int mid) {
        request.setMID(mid);
        return this;
    }

    public int getMid() {
        return request.getMID();
    }

    public PayloadHolder setToken(byte[] token) {
        request.setToken(token);
        return this;
    }

    public byte[] getToken() {
        return request.getToken();
    }

    public CoapRequest setUri(String uri) {
        this.request.setURI(uri);
        return this;
    }


    public CoapRequest setPayload(String payload) {
        // When secure, the payload is packed using the inherited tag as the key. A null payload or
        // null tag makes encryptTextWithKey return null, and that null is what gets set.
        if (connector.secure) {
            byte[] ent = CoapCrypto.encryptTextWithKey(payload, tag);
            this.request.setPayload(ent);
        } else {
            this.request.setPayload(payload);
        }
        return this;
    }

    public String getDeviceId() {
        return connector.id;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void generateSerialNumber() {
        serialNumber = commandHelper.next();
    }

    public String getUriPath() {
        return connector.path;
    }

    public Request getCoapRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "Req{" +
                "mid=" + getMid() +
                connector +
                '}';
    }


}
