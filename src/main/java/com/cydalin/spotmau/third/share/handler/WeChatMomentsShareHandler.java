/*
 * Posts web pages to WeChat Moments through the WeChat SDK, and other share types do nothing. The
 * API is created and registered with the app id in the constructor, before any request is sent.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeChatMomentsShareHandler extends BaseShareHandler {
    IWXAPI api;
    public WeChatMomentsShareHandler(Activity activity, String WX_APP_ID){
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }
    @Override
    protected void shareWebpage(Activity activity,ShareParams params) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // Moments gets the summary as its title and no description, while the chat handler sends
        // the title and the summary separately.
        msg.title = params.getSummary();
        // getImageUrl is read as a local file path. If decoding fails, decodeFile returns null and
        // the message is sent without a thumbnail.
        Bitmap thumb = BitmapFactory.decodeFile(params.getImageUrl());
        if(thumb != null)
            msg.thumbData = ImageUtils.bitmapToPngBytes(activity.getApplicationContext(),thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The current time in milliseconds, turned into a string, serves as the transaction id, so
        // two sends in the same millisecond would share one.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The timeline scene is what routes this request to Moments rather than to a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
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
}
