/*
 * Routes each incoming request to a resource under a single root using a three-step lookup: the
 * whole URI path as one child name, then its first segment, then the root itself. The chosen
 * resource runs on its own executor when it has one, and otherwise on the calling thread.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import java.util.concurrent.Executor;

import com.cydalin.common.log.Logs;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.server.ServerMessageDeliverer;
import org.eclipse.californium.core.server.resources.Resource;

public class RequestDeliverer extends ServerMessageDeliverer {

    private final Resource root;

    public RequestDeliverer(final Resource event) {
        super(event);
        this.root = event;
    }

    @Override
    public void deliverRequest(final Exchange exchange) {
        String uriPath = exchange.getRequest().getOptions().getUriPathString();
        final Resource resource = findResource(uriPath);

        if (resource != null) {
            Executor executor = resource.getExecutor();
            if (executor != null) { // use a different executor for the resource
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        resource.handleRequest(exchange);
                    }
                });
            } else { // use the default executor of the protocol stage
                resource.handleRequest(exchange);
            }
        } else {
            Logs.debug("CoapPx", "Did not find resource " + uriPath);
            exchange.sendResponse(new Response(CoAP.ResponseCode.NOT_FOUND));
        }
    }

    private Resource findResource(String path) {
        // 路径匹配
        Resource res = root.getChild(path);
        if (res != null) {
            return res;
        }
        // 提取首个匹配
        String first = extractFirstSegment(path);
        if (first != null) {
            res = root.getChild(first);
        }
        if (res != null) {
            return res;
        }
        // 返回根
        return root;
    }

    private String extractFirstSegment(String path) {
        if (path == null) {
            return null;
        }
        int idx = path.indexOf('/');
        // A path with no slash comes back unchanged, and so does one with a leading slash (idx 0).
        // For example, event/x gives event.
        if (idx <= 0) {
            return path;
        }
        return path.substring(0, idx);
    }

}
