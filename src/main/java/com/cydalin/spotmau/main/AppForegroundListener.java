package com.cydalin.spotmau.main;

import android.app.Activity;

/**
 * 程序在前台或后台的监听器
 */
public interface AppForegroundListener {

    /**
     * 应用程序开始时的回调
     *
     * @param activity 活动界面
     */
    void onAppBecomingActive(Activity activity);

    /**
     * 应用程序所有界面都已销毁时的回调
     *
     * @param activity 活动界面
     */
    void onAppBecomingInactive(Activity activity);

    /**
     * 应用程序后台化时的回调
     *
     * @param activity 活动界面
     */
    void onAppBecomingBackground(Activity activity);

    /**
     * 程序切换前台时的回调
     *
     * @param activity 活动界面
     */
    void onAppBecomingForeground(Activity activity);

}
