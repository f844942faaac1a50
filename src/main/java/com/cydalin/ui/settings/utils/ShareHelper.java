/*
 * Static helpers for sharing. Package checks gate each third-party client, and builders create
 * ShareParams whose title, summary and link come from the app config in AppContext. The web-page
 * params need an icon file on disk, which getShareIcon creates from the app icon on first use, at
 * the path getShareIconPath derives from the configured storage path.
 */
package com.cydalin.ui.settings.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.third.share.bean.ShareParams;

import java.io.File;

/**
 * 分享帮助类
 */
public class ShareHelper {

    /**
     * 新浪微博是否已安装
     */
    public static boolean isSinaWeiboInstalled(Context context) {
        // A null context cannot query installed packages, so the client counts as absent; the QQ
        // and WeChat checks follow the same rule.
        if(context == null){
            return false;
        }
        return AppInfoUtil.isPackageInstalled(context, "com.sina.weibo");
    }

    /**
     * 检测QQ是否安装
     */
    public static boolean isQqInstalled(Context context) {
        if(context == null){
            return false;
        }
        return AppInfoUtil.isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 检测微信是否安装
     */
    public static boolean isWechatInstalled(Context context) {
        if(context == null){
            return false;
        }
        return AppInfoUtil.isPackageInstalled( context , "com.tencent.mm");
    }

    /**
     * 获得分享的icon
     */
    public static String getShareIcon(Context mContext) {
        // The launcher icon is decoded and saved as a PNG only when the file is missing, so later
        // calls reuse the file. With no storage path configured the path is null, and new
        // File(null) throws NullPointerException.
        String path = getShareIconPath();
        File file = new File(path);
        if(!file.exists()){
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mContext.getApplicationInfo().icon);
            ImageUtils.saveAsPng(bitmap, path);
        }
        return path;
    }


    /**
     * 创建普通分享参数
     */
    public static ShareParams createWebShareParams(Context context) {
        String shareUrl = AppContext.getInstance().getAppConfig().getShareUrl();
        String icon = getShareIcon(context);
        return ShareParams.createWebPagerShareParams(
                AppContext.getInstance().getAppConfig().getAppName(),
                AppContext.getInstance().getAppConfig().getShareContent(),
                icon, shareUrl
        );
    }

    public static ShareParams createTextShareParams(Context context , String content) {
        // The title is the app name from config, and content becomes the text body.
        return ShareParams.createTextShareParams(AppContext.getInstance().getAppConfig().getAppName(), content);
    }

    public static String getShareIconPath() {
        String path = AppContext.getInstance().getAppConfig().getStoragePath();
        // Null when no storage path is configured. Otherwise "/a" gives
        // "/a/share/share_icon_orange.png".
        return !TextUtils.isEmpty(path) ? path + File.separator + "share" + File.separator + "share_icon_orange.png" : null;
    }

    /**
     * Returns false unconditionally, so ShareDialogFragment always builds its share grid.
     */
    public static boolean isShareUnsupported() {
        return false;
    }

}
