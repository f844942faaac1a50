/*
 * Reads installed packages through the PackageManager and turns an absent package into a neutral
 * value ("", 0 or false) instead of an exception. packageInfo is the shared lookup: it catches
 * NameNotFoundException and returns null, and each getter maps that null to its own default.
 * installApk is separate: it builds a view intent for an APK file and picks a file URI or a
 * FileProvider URI by Android version.
 */
package com.cydalin.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The installed app's version and channel, and other installed packages.
 */
public class AppInfoUtil {

    /**
     * Manifest meta-data key of the distribution channel.
     */
    public static final String CHANNEL_KEY = "CHANNEL";

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic package record only, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * versionName of the package, "" when it isn't installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        // Also gives "" for an installed package that declares no versionName, so callers never
        // get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Same result as getVersionName(context), always for this app's own package.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * versionCode of the package, 0 when it isn't installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The channel named in the package's manifest meta-data, "" when none.
     */
    public static String getChannelName(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                // String.valueOf covers meta-data that the manifest parser stores as a number,
                // e.g. android:value="1001" is kept as an Integer and comes back as "1001".
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /**
     * Opens the system installer on the APK file (through the app's file provider from Android 7).
     */
    public static void installApk(Activity activity, String path) {
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider"; FileProvider throws
            // IllegalArgumentException unless a provider with that authority in the manifest
            // covers the file's folder.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            // Lets the installer open the content URI, which it could not read otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 a plain file URI works; from Android 7 one in an intent throws
            // FileUriExposedException, hence the branch.
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
