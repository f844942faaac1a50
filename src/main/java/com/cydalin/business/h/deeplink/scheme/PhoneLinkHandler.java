/*
 * Recognizes links that contain "go=phone" and returns a result of type 2. Its url holds the
 * decoded "phone" query parameter.
 */
package com.cydalin.business.h.deeplink.scheme;

import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.business.push.deeplink.bean.DeepLinkResult;
import com.cydalin.business.h.deeplink.handler.DeepLinkHandler;

public class PhoneLinkHandler implements DeepLinkHandler {
    @Override
    public DeepLinkResult handle(String url) {
        // If the phone parameter is absent, Uri returns null and the result's url is null.
        if (!TextUtils.isEmpty(url) && url.contains("go=phone")) {
            DeepLinkResult result = new DeepLinkResult(2);
            Uri uri = Uri.parse(url);
            result.setUrl(uri.getQueryParameter("phone"));
            return result;
        }
        return null;
    }
}
