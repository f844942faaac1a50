/*
 * One kind of link: returns a result for a URL it recognizes, otherwise null.
 */
package com.cydalin.business.h.deeplink.handler;

import com.cydalin.business.push.deeplink.bean.DeepLinkResult;

public interface DeepLinkHandler {
    DeepLinkResult handle(String url);
}
