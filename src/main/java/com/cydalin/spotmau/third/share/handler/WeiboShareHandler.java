/*
 * Shares web pages to Weibo as one message that carries both text and an image; other share types
 * do nothing. The constructor installs the SDK with the app key, redirect URL and scope, then
 * creates and registers a share handler bound to the given Activity. shareWebpage builds its two
 * parts with the private helpers and sends them together.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.cydalin.spotmau.third.share.bean.ShareParams;

public class WeiboShareHandler extends BaseShareHandler {
    private WbShareHandler shareHandler;
    public WeiboShareHandler(Activity activity,String APP_KEY,String REDIRECT_URL,String SCOPE){
        // Installation has to happen before the WbShareHandler is created and registered on the
        // next lines.
        WbSdk.install(activity,new AuthInfo(activity,APP_KEY,REDIRECT_URL,SCOPE));
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }
    @Override
    protected void shareWebpage(Activity activity,ShareParams params) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject(params);//如果仅仅是图片分享注释
        weiboMessage.imageObject = buildImageObject(params);//如果仅仅是文本分享注释
        shareHandler.shareMessage(weiboMessage, false);
    }

    private ImageObject buildImageObject(ShareParams params){
        // getImageUrl is treated as a local file path. If decoding fails, the image object
        // receives a null bitmap.
        String filePath = params.getImageUrl();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeFile(filePath));
        return imageObject;
    }
    private TextObject buildTextObject(ShareParams params){
        TextObject textObject = new TextObject();
        String text = params.getSummary();
        String targetUrl = params.getTargetUrl();
        // The target URL is appended right after the summary with no separator, so a summary "Hi"
        // and a target "abc" give the text "Hiabc"; an empty or null URL leaves the summary
        // unchanged.
        if(!TextUtils.isEmpty(targetUrl)){
            text += targetUrl;
        }
        textObject.text = text;
        textObject.title = params.getTitle();
        return textObject;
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
