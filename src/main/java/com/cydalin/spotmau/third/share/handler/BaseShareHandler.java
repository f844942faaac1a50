/*
 * Base for the platform share handlers. share reads the type code from ShareParams and dispatches
 * to one of four abstract methods. Each subclass implements those methods with its own SDK, and
 * some leave them empty.
 */
package com.cydalin.spotmau.third.share.handler;

import android.app.Activity;

import com.cydalin.spotmau.third.share.action.ShareAction;
import com.cydalin.spotmau.third.share.bean.ShareParams;

/**
 * 分享实体主要用于第三方库分享的实现与用户隔离
 */
public abstract class BaseShareHandler implements ShareAction{

    @Override
    public void share(Activity activity, ShareParams shareParams) {
        // A null ShareParams, or a type outside 0 to 3, does nothing and reports nothing to the
        // caller.
        if(shareParams != null){
            // Code 0 is a web page, 1 an image, 2 a video and 3 plain text.
            switch (shareParams.getType()){
                case 1:
                    shareImage(activity,shareParams);
                    break;
                case 2:
                    shareVideo(activity,shareParams);
                    break;
                case 3:
                    shareText(activity, shareParams);
                    break;
                case 0:
                    shareWebpage(activity,shareParams);
                    break;
            }
        }
    }
    protected abstract void shareWebpage(Activity activity,ShareParams shareParams);
    protected abstract void shareImage(Activity activity,ShareParams shareParams);
    protected abstract void shareVideo(Activity activity,ShareParams shareParams);
    protected abstract void shareText(Activity activity,ShareParams shareParams);

}
