/*
 * Retries login in the background with the stored account name and password, serialised on a
 * private HandlerThread. Each start request becomes a message carrying its startId, and
 * LoginHandler passes it to autoLogin. autoLogin stops the service unless no login is running, the
 * network is up, and a user token, a visible Activity, a current user and stored credentials all
 * exist. A failed login re-queues the message after ten seconds with its status in arg2, and
 * status 505 ends retrying with a wrong-password broadcast.
 */
package com.cydalin.spotmau.user;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.log.Logs;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;

/**
 * 触发重连时如果有其他重连操作在进行中则此重连操作不执行,同样,重连操作每次执行时都判断是否有其他重连操作在进行
 */
public class AutoLoginService extends Service {

    private HandlerThread handlerThread;
    private Handler handler;
    private final static String TAG = "AutoLoginService";

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started first, because getLooper returns null for a thread that has
        // not started.
        handlerThread = new HandlerThread("AutoLoginService");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new LoginHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.debug(TAG, "intent:" + intent + "flags:" + flags + "startId:" + startId);
        if (!AppContext.getInstance().isReady()) {
            // 2 is START_NOT_STICKY, so a killed service is not recreated, and a start that
            // arrives before the app context is ready is simply dropped.
            return 2;
        }

        // arg2 stays 0 on this fresh message, so LoginHandler goes straight to autoLogin.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = startId;
        handler.sendMessage(message);
        return 2;
    }

    private void autoLogin(int startId) {
        // A login already in flight wins, and stopSelf(startId) stops the service only if this
        // startId is the latest one.
        if (UserManager.getInstance().getLoginStatus() == UserManager.LoginStatus.Loging) {
            Logs.debug(TAG, "stopSelf:" + startId);
            stopSelf(startId);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            stopSelf(startId);
            return;
        }

        if (StringUtils.isEmpty(TokenUtils.getUserToken())) {
            stopSelf(startId);
            return;
        }

        // 如果Activity没有启动的时候，不进行自动登录。
        if (ActivityTracker.getInstance().getTopActivity() == null) {
            stopSelf(startId);
            return;
        }

        if (UserManager.getInstance().getCurrentUser() == null ||
                StringUtils.isEmpty(TokenUtils.getLoginName())
                || StringUtils.isEmpty(TokenUtils.getLoginPassword())) {
            stopSelf();
            return;
        }

        UserManager.getInstance().loginByAccount(TokenUtils.getLoginName(), null, TokenUtils.getLoginPassword(), null, new ResultCallback() {
            @Override
            public void onResultCallback(int status, Object data) {
                handleLoginResult(status, (UserInfo) data);
            }

            public void handleLoginResult(int status, UserInfo user) {
                Logs.debug(TAG, "login status" + status);
                // Any non-200 status, say 401, is re-posted with the same startId after 10 000 ms,
                // and a 505 makes the next handleMessage call notifyPasswordError instead of
                // logging in.
                if (200 == status) {
                    stopSelf();
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = startId;
                    message.arg2 = status;
                    handler.sendMessageDelayed(message, 10 * 1000);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        Logs.debug(TAG, "onDestroy");
        // quit drops queued messages, including a pending retry, so no login starts after
        // destruction.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    private void notifyPasswordError() {
        Intent intent = new Intent("com.cydalin.user.autolog_errpwd");
        intent.setComponent(new ComponentName(getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before the app context is ready are discarded, not re-queued.
            if (!AppContext.getInstance().isReady()) {
                return;
            }
            if (msg == null) {
                return;
            }
            if (1 == msg.what) {
                Logs.debug(TAG, "to login" + Thread.currentThread().getId() + "status:" + msg.arg2);
                if (msg.arg2 == 505) {
                    notifyPasswordError();
                } else {
                    autoLogin(msg.arg1);
                }
            }
        }
    }
}
