/*
 * Extends the Californium client so each CoapRequest can carry its own callback: sendRequest
 * attaches a ResponseObserver to the underlying request, then sends it. The observer turns the
 * outcome into one callback call and then removes itself. A response goes to onLoad, a reject to
 * onFailure(-1) and a timeout to onFailure(1000); a cancel only removes the observer. If an
 * executor was given through setExecutor, callbacks run on it; otherwise they run on the thread
 * reporting the event.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;

import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MessageObserver;
import org.eclipse.californium.core.coap.Response;

/**
 * 扩展 Coap 客户端
 */

public class CoapRequestClient extends CoapClient {

    private ExecutorService executor;

    @Override
    public CoapClient setExecutor(ExecutorService executor) {
        // Kept in this class so the deliver methods can use the same executor the superclass was
        // given.
        this.executor = executor;
        return super.setExecutor(executor);
    }

    private ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 发送请求
     */
    public void sendRequest(CoapCallback callback, CoapRequest request) {
        // With a null callback the request is still sent, but no observer is attached, so its
        // outcome is not reported.
        if (callback != null) {
            request.getRequest().addMessageObserver(new ResponseObserver(callback, request));
        }
        Logs.debug("CoapPxC", "send request#" + request.getDeviceId() + "-" + request.getMid());
        send(request.getRequest());
    }

    /**
     * Eclipse Coap回调实现的封装
     */
    private class ResponseObserver implements MessageObserver {

        protected final CoapCallback callback;
        protected final CoapRequest request;

        private ResponseObserver(CoapCallback callback, CoapRequest request) {
            this.callback = callback;
            this.request = request;
        }

        @Override
        public void onAcknowledgement() {}

        @Override
        public void onRetransmission() {
            try{
                // The previous serial is kept only for the log line below.
                int tempSeqId = request.getSerialNumber();
                request.generateSerialNumber();
                String jsonStr = request.getJson();

                //生成重发json
                if (request.getConnector().version != 4) {
                    jsonStr = CoapUtils.addSerialNumber(request.getUriPath(), request.getJson(), request.getSerialNumber());
                }

                // 重发更新mid-token
                request.getRequest().setBytes(null);
                if (!TextUtils.isEmpty(jsonStr)) request.setPayload(jsonStr);

                Logs.debug("CoapPxC", "retransmission@" + tempSeqId + ":" + request.getSerialNumber() + "[" + request.getUriPath() + "#" + request.getMid() + "]====");

            }catch (Exception e) {
                Logs.debug("CoapPxC", "retransmission err==" + e);
            }
        }

        @Override
        public void onResponse(final Response response) {
            // Wraps the raw Response in an anonymous CoapResponse subclass; a null response is
            // passed on as null.
            deliverResponse(response != null ? new CoapResponse(response) {} : null);
            // Detaching after each final event stops later events for this request from reaching
            // the same callback.
            detach();
        }

        @Override
        public void onReject() {
            deliverFailure(-1);
            detach();
        }

        @Override
        public void onTimeout() {
            deliverFailure(1000);
            detach();
        }

        @Override
        public void onCancel() {
            // Cancellation sends nothing to the callback; it only detaches and logs.
            detach();
            Logs.error("CoapPxC", "cancel@" + request.getSerialNumber() + "[" + request.getUriPath() + "#" + request.getMid() + "]====");
        }

        private void deliverResponse(final CoapResponse response) {
            ExecutorService executor = getExecutor();
            // Without an executor, onLoad runs on the calling thread and its exceptions are not
            // caught here. On the executor, they are caught and logged.
            if (executor == null) {
                callback.onLoad(response);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            callback.onLoad(response);
                        } catch (Throwable t) {
                            Logs.error("CoapPxC", "Exception while handling response", t);
                        }
                    }
                });
            }
        }

        private void deliverFailure(final int failureCode) {
            ExecutorService executor = getExecutor();
            if (executor == null) {
                callback.onFailure(failureCode);
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            callback.onFailure(failureCode);
                        } catch (Throwable t) {
                            Logs.error("CoapPxC", "Exception while handling failure", t);
                        }
                    }
                });
            }
        }

        public void detach() {
            if (request != null) request.getRequest().removeMessageObserver(this);
        }

    }
}
