/*
 * Shares web pages to QZone through the Tencent SDK's shareToQzone. Image, video and text requests
 * reach this class through the base dispatcher but do nothing here. A shared listener logs errors
 * and cancellations under its own tag.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.third.share.bean.ShareParams;

import java.util.ArrayList;

public class QZoneShareHandler extends BaseShareHandler {
    private Tencent tencent;
    public QZoneShareHandler(Context context,String APP_ID){
        tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }
    @Override
    protected void shareWebpage(Activity activity,ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title",params.getTitle());
        bundle.putString("summary",params.getSummary());
        bundle.putString("targetUrl",params.getTargetUrl());
        // QZone takes images as a list under imageUrl, so the single URL is wrapped in a
        // one-element list; the QQ handler passes the same value as a plain string instead.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(params.getImageUrl());
        bundle.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(activity, bundle,listener);
    }

    @Override
    protected void shareImage(Activity activity,ShareParams shareParams) {

    }

    @Override
    protected void shareVideo(Activity activity,ShareParams shareParams) {

    }

    @Override
    protected void shareText(Activity activity,ShareParams shareParams) {

    }
    /**
     * Completion is ignored; errors are logged as code:message, and cancellations are logged at
     * debug level.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }
        @Override
        public void onError(UiError uiError) {
            Logs.error("QQZoneShareManager",uiError.errorCode + ":" + uiError.errorMessage);
        }
        @Override
        public void onCancel() {
            Logs.debug("QQZoneShareManager","onCancel");
        }
    };
}
