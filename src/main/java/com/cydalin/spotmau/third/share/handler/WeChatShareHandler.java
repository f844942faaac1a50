/*
 * Sends web pages, images, files and text to a WeChat chat through the WeChat SDK. Each method
 * builds a media object, wraps it in a WXMediaMessage, and sends a SendMessageToWX.Req with the
 * session scene and a millisecond timestamp as its transaction id. The API is created and
 * registered with the app id in the constructor, so every send uses that registration.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeChatShareHandler extends BaseShareHandler {
    private IWXAPI api;
    public WeChatShareHandler(Activity activity,String WX_APP_ID){
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }
    @Override
    protected void shareWebpage(Activity activity,ShareParams params) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        // Title and summary fill separate fields here, unlike the Moments handler, which puts the
        // summary in the title.
        msg.title = params.getTitle();
        msg.description = params.getSummary();
        // The image URL is decoded as a local file path. A null bitmap skips the thumbnail, and
        // the page is still sent.
        Bitmap thumb = BitmapFactory.decodeFile(params.getImageUrl());
        if(thumb != null) {
            msg.thumbData = ImageUtils.bitmapToPngBytes(activity.getApplicationContext(),thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The session scene sends into a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    protected void shareImage(Activity activity,ShareParams shareParams) {
        // The image goes by its local path from getImagePath, and no thumbnail is attached.
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = shareParams.getImagePath();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getSummary();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    protected void shareVideo(Activity activity,ShareParams shareParams) {
        // Video is sent as a generic file object built from getVideoPath, with title and summary
        // as its caption fields.
        WXFileObject fileObject = new WXFileObject();
        fileObject.filePath = shareParams.getVideoPath();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = fileObject;
        msg.title = shareParams.getTitle();
        msg.description = shareParams.getSummary();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    @Override
    protected void shareText(Activity activity,ShareParams shareParams) {
        // The summary serves as both the text body and the description, and no title is set.
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareParams.getSummary();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = shareParams.getSummary();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

}
