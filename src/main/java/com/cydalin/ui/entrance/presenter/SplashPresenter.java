package com.cydalin.ui.entrance.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.PermissionUtil;
import com.cydalin.main.AppBootstrap;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.test.HelpTools;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.usr.utils.UserSessionManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the splash start-up. attach must run before init and the other calls, since the activity
 * is set only there, and the handler comes from initHandler. checkPermissions either enters the
 * main flow or asks for the denied permissions, then records any deep-link action. enterMain
 * finishes bootstrap and calls initAndLaunch. That resets session flags, may start the help
 * service and initializes products. After 500 ms it checks for an upgrade and sends a crash
 * broadcast to FaultReportReceiver if an error log exists, and after 800 ms it opens the guide.
 * onDestroy drops any delayed step still pending.
 */
@SuppressLint("ResourceAsColor")
public class SplashPresenter extends BasePresenter {

    /**
     * Only the ones still denied are passed to the permission dialog.
     */
    private final static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * Set in attach, not in the constructor. The cast there throws if a different activity type is
     * attached.
     */
    private SplashActivity activity;

    private int appVersionCode = 0;

    public SplashPresenter(BaseSpotmauActivity activity) {
        super(activity);
    }

    @Override
    public void initHandler() {
        handler = new Handler();
    }

    @Override
    public void init() {
        String localVer = AppInfoUtil.getVersionName(activity, activity.getPackageName());
        // Stored here but only logged.
        appVersionCode = AppInfoUtil.getVersionCode(activity, activity.getPackageName());
        Logs.debug("splash", "splash-------------v@" + localVer + "-" + appVersionCode + ":0:"
                + Build.MANUFACTURER + "-" + Build.MODEL);
    }

    public void checkPermissions() {
        List<String> noPermissions = PermissionUtil.getDeniedPermissions(activity, PERMISSIONS);
        if (noPermissions.isEmpty()) {
            enterMain();
        } else {
            activity.showPermissionDialog(noPermissions);
        }
        // Runs whether or not permissions are granted, so a deep-link action is recorded even
        // while the dialog is up.
        handleIntentAction();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (null != handler) {
            // Removes the 500 ms and 800 ms steps so they never touch a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void enterMain() {
        AppBootstrap.getInstance().afterInit(AppContext.getInstance().getApplication());
        initAndLaunch();
    }

    public void initAndLaunch() {
        // Clears static session flags, so logout state from earlier in the process does not carry
        // into this launch.
        UserSessionManager.loggedOut = false;
        UserSessionManager.reloginPending = false;
        UserSessionManager.logoutDialogShowing = false;

        if (AppContext.getInstance().getAppConfig().isHelpToolsEnabled()) {
            startHelpService();
        }

        ProductManager.getInstance().init(activity);

        // 500 ms runs before 800 ms, so the upgrade check and crash upload are queued before the
        // guide opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.checkAppUpgrade();
                uploadErrorLogIfNeeded();
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.goToGuide();
            }
        }, 800);
    }

    private void uploadErrorLogIfNeeded() {
        // Checks for a stored error log. FaultReportReceiver marks it uploaded only after a
        // successful report.
        boolean existItCrash = Logs.getConfig().hasErrorLog();
        Logs.debug("splash", "doUploadErrorLogIfNeeded: isErrorLogExist=" + existItCrash);
        if (existItCrash) {
            Intent intent = new Intent("com.yw.ywsmart.receiver.CRASH_FAULT");
            Context context = AppContext.getInstance().getAppContext();
            // An explicit component by class-name string, so only that receiver gets it. Renaming
            // the receiver class breaks delivery without an error.
            intent.setComponent(new ComponentName(context.getPackageName(),
                    "com.cydalin.ui.entrance.broadcast.FaultReportReceiver"));
            context.sendBroadcast(intent);
        }
    }

    private void startHelpService() {
        Intent intent = new Intent(currentActivity(), HelpTools.class);
        currentActivity().startService(intent);
    }

    public BaseSpotmauActivity currentActivity() {
        return activity;
    }

    @Override
    public void attach(BaseActivity activity) {
        this.activity = (SplashActivity) activity;
    }

    private void handleIntentAction() {
        // Cleared first, so an action from an earlier launch does not survive when there is no
        // link or it has no action.
        AppSettings.getInstance().setPendingAction("");

        if (activity.getIntent() == null) {
            return;
        }

        Uri uri = activity.getIntent().getData();
        if (uri == null) {
            return;
        }

        try {
            // Example: a link with action=open and params {"device_id":"d1"} stores "open=d1".
            // Without device_id it stores "open", and without action it stays empty.
            String action = uri.getQueryParameter("action");
            String params = uri.getQueryParameter("params");
            // a link may carry an action without params
            JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            // optString gives an empty string when the key is absent.
            String deviceId = json.optString("device_id");

            Logs.debug("splash", "onCreate: action=" + action
                    + ", deviceId=" + deviceId);

            if (!TextUtils.isEmpty(action)) {
                if (!TextUtils.isEmpty(deviceId)) {
                    AppSettings.getInstance().setPendingAction(action + "=" + deviceId);
                } else {
                    AppSettings.getInstance().setPendingAction(action);
                }
            }

        } catch (JSONException e) {
            // Malformed params JSON leaves the pending action empty.
            e.printStackTrace();
        }

    }
}
