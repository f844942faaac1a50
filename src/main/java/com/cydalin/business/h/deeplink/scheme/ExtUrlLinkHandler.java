/*
 * Recognizes links that contain "go=ext_url" and returns a result of type 0 holding the decoded
 * "url" query parameter.
 */
package com.cydalin.business.h.deeplink.scheme;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.push.deeplink.bean.DeepLinkResult;
import com.cydalin.business.h.deeplink.handler.DeepLinkHandler;

public class ExtUrlLinkHandler implements DeepLinkHandler {
    @Override
    public DeepLinkResult handle(String url) {
        // The parser runs this before UrlLinkHandler. "go=ext_url" does not contain "go=url", so
        // the two markers never overlap.
        if (!TextUtils.isEmpty(url) && url.contains("go=ext_url")) {
            DeepLinkResult result = new DeepLinkResult(0);
            Uri uri = Uri.parse(url);
            result.setUrl(uri.getQueryParameter("url"));
            return result;
        }
        return null;
    }
}
