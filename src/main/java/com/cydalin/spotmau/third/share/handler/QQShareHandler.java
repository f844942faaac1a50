/*
 * Shares to QQ. Web pages and local images are sent as Bundles through the Tencent SDK's shareToQQ
 * with one shared listener that logs errors and cancellations. Text skips the SDK and starts QQ's
 * own activity with a send intent. Video sharing does nothing.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class QQShareHandler extends BaseShareHandler {
    private Tencent tencent;
    public QQShareHandler(Context context,String APP_ID){
        // The SDK instance is created from the application context, and this class does not keep
        // the Context it was given.
        tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }

    @Override
    protected void shareWebpage(Activity activity,ShareParams params) {
        // Title, summary, target URL and image URL go into the Bundle straight from ShareParams,
        // without checks.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title",params.getTitle());
        bundle.putString("summary",params.getSummary());
        bundle.putString("targetUrl",params.getTargetUrl());
        bundle.putString("imageUrl",params.getImageUrl());
        tencent.shareToQQ(activity,bundle,listener);
    }

    @Override
    protected void shareImage(Activity activity,ShareParams shareParams) {
        // Image sharing reads getImagePath, a local path, rather than the remote-style getImageUrl
        // used for web pages.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl",shareParams.getImagePath());
        bundle.putInt("cflag",2);
        tencent.shareToQQ(activity,bundle,listener);
    }

    @Override
    protected void shareVideo(Activity activity,ShareParams shareParams) {

    }

    @Override
    protected void shareText(Activity activity,ShareParams shareParams) {
        // Only the summary is sent as text, and the subject is left blank.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, shareParams.getSummary());
        // NEW_TASK lets QQ's activity start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent names QQ's component explicitly, so no app chooser is shown.
        ComponentName componentName = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    /**
     * Shared by both SDK calls. Completion is ignored, and errors are logged as code:message.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
        }
        @Override
        public void onError(UiError uiError) {
            Logs.error("QQShareManager",uiError.errorCode + ":" + uiError.errorMessage);
        }
        @Override
        public void onCancel() {
            Logs.debug("QQShareManager","onCancel");
        }
    };
}
