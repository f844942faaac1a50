/*
 * Core activity base. checkReady lets startup continue only once AppContext reports it has loaded.
 * Both start methods add a fade transition, and showToast shows a long toast.
 */
package com.cydalin.ui;

import android.content.Intent;

import com.cydalin.base.BaseActivity;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;

/**
 * Activity基类
 */
public abstract class BaseSpotmauCoreActivity extends BaseActivity {

    private final static String TAG = "BaseSpotmauCoreActivity";

    @Override
    protected void initView() {

    }

    @Override
    protected boolean checkReady() {
        if (AppContext.getInstance().loaded) {
            return true;
        } else {
            Logs.warn(TAG, "App context is not normal!!!");
        }
        // When not loaded, every tracked activity is finished and the process exits, so the return
        // false that follows is normally not reached.
        ActivityTracker.getInstance().finishAll();
        System.exit(2366);
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied right after each start so the new screen fades in and the old one fades out.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public void showToast(int id) {
        ToastUtils.showLong(this, id);
    }
}
