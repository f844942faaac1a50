/*
 * Runs one process-wide login and session for the GPB link: it starts a LoginTask thread, keeps
 * the resulting SslSession, and sends messages through it with callbacks matched by session id. It
 * also forwards server events to one listener. Disconnects, send failures and failed relogins lead
 * back to reLogin, with delays that grow up to 60 s. loginStatus is written under statusLock and
 * loginSession is guarded by sessionLock. The conflicted, authFailed and userLoggedIn flags decide
 * whether a relogin may start at all. After a successful login it starts the heartbeat and pulls
 * offline messages in pages.
 */
package com.cydalin.spotmau.coredev.gpb;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.PbLogout;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbOfflineMessageReq;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.AppInfo;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceDataMessage;
import com.cydalin.spotmau.coredev.gpb.bean.DeviceOnlineMessage;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.LoginStatus;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessageBean;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo2;
import com.cydalin.spotmau.coredev.gpb.communitcation.connector.ConnectionFactory;
import com.cydalin.spotmau.coredev.gpb.communitcation.config.RequestConfig;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;
import com.cydalin.spotmau.coredev.gpb.task.AlarmHeartTask;
import com.cydalin.spotmau.coredev.gpb.task.LoginTask;
import com.cydalin.spotmau.coredev.gpb.task.RequestContext;
import com.cydalin.spotmau.coredev.gpb.task.RetryHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GpbLibManager {
    private static final String TAG = "gpb$GpbLibManager";
    private UserInfo userInfo;
    private AppInfo appInfo;
    private SslSession loginSession;
    private Thread loginThread; // 登录线程
    private GpbService.GpbServiceListener listener;
    private ConnectionFactory connector;
    /**
     * Set true only by a successful login. It is cleared by login(), by a conflict or auth-failure
     * status, by a password error and by clearSession. While it is false, reLogin and
     * scheduleRetry do nothing.
     */
    private AtomicBoolean userLoggedIn = new AtomicBoolean(false);
    private LoginStatus loginStatus = LoginStatus.UnLogin;
    private final Object statusLock = new Object(); // 状态锁

    private final Object sessionLock = new Object(); // 会话锁
    /**
     * Counts consecutive failed sends. It is reset by any successful send and also on the third
     * failure, which then forces a relogin.
     */
    private int sendFailCount;
    /**
     * Page counter for offline message requests. It is bumped once per page that reports more
     * pending messages, and set back to 0 when paging ends or the session is cleared.
     */
    private AtomicInteger offlineBatchNumber = new AtomicInteger();
    private AtomicBoolean conflicted = new AtomicBoolean(false);
    private AtomicBoolean authFailed = new AtomicBoolean(false);
    /**
     * The codec reads this flag to choose its encoding; startLogin sets it back to false, and the
     * key back to null, on every attempt.
     */
    private AtomicBoolean encrypted = new AtomicBoolean(false);
    private byte[] encryptKey;
    /**
     * login, reLogin and logoutAndClear do their work on this pool, off the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(new GpbThreadFactory());

    // 处理断线重连
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries message 2, which is posted 30 s after each login start and removed once that login
     * succeeds or fails. It also carries per-request timers keyed by message session id.
     */
    private RetryHandler taskHandler;
    /**
     * Drives the backoff for scheduleRetry: delay = retryCount × 6 s, so 6 s, 12 s, … up to 60 s
     * once the count reaches 10. A successful login sets it back to 0.
     */
    private int retryCount;

    /**
     * Names threads gpb-thread-1, gpb-thread-2, … and makes each one non-daemon with normal
     * priority, whatever the creating thread had.
     */
    private static final class GpbThreadFactory implements ThreadFactory {
        final ThreadGroup threadGroup;
        final AtomicInteger threadNumber = new AtomicInteger(1);

        GpbThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            this.threadGroup = (securityManager != null ? securityManager.getThreadGroup()
                    : Thread.currentThread().getThreadGroup());
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice of stack size to the VM.
            Thread t = new Thread(threadGroup, r, "gpb-thread-" + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * The single instance is built when the holder class is first initialised, which happens on
     * the first getInstance call.
     */
    private static class SingletonHolder {
        private static final GpbLibManager instance = new GpbLibManager();
    }

    public static GpbLibManager getInstance() {
        return SingletonHolder.instance;
    }

    private GpbLibManager() {
        init();
    }

    /**
     * The codec and IO handler are attached to the connector here, before any LoginTask can use
     * it.
     */
    private void init() {
        connector = new ConnectionFactory(new GpbIoProtocolCodec());
        connector.setIoHandler(new GpbIoHandler());
        taskHandler = new RetryHandler(this);
    }

    /* 登录 */
    public void login(final AppInfo appInfo, final UserInfo userInfo, final GpbApi.ResultCallback<UserInfo2> callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Null arguments end the call silently, and the callback is not invoked.
                if (appInfo == null || userInfo == null || callback == null)
                    return;
                synchronized (statusLock) {
                    if (LoginStatus.Logining == loginStatus) {
                        Logs.debug(TAG, "#login# 已经登录中返回不处理 :"
                                + Thread.currentThread().getName());
                        callback.onResult(null, 1250, "GPB is Logining !!!");
                        return;
                    }
                }
                GpbLibManager.this.appInfo = appInfo;
                GpbLibManager.this.userInfo = userInfo;
                // Cleared until this login succeeds, so a pending relogin from an earlier session
                // cannot start in between.
                setUserLoggedIn(false);
                startLogin(callback);
            }
        });
    }

    /**
     * Reports status 1215 first, then relogs in against the current session id. If reading that id
     * throws, -1 is used, which skips the session-match check.
     */
    public void handleDisconnect() {
        sendConnectionClosedEvent();
        synchronized (sessionLock) {
            try {
                reLogin((loginSession == null ? -1 : loginSession.getSessionId()));
            } catch (Exception e) {
                reLogin(-1);
            }
        }
    }

    public void reLoginDelayed(final long sessionId, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reLogin(sessionId);
            }
        }, delay);
    }

    /* 重新登录 */
    void reLogin(final long sessionId) {
        Logs.debug(TAG, "#reLogin# start relogin...");
        synchronized (sessionLock) {
            try {
                if (sessionId >= 0) {
                    if (loginSession != null && loginSession.getSessionId() != sessionId) {
                        Logs.debug(TAG, "already logged in , no need reconnecting. #" + sessionId);
                        return;
                    }
                }
            } catch (Exception e) {
                Logs.error(TAG, "relogin error:" + e.toString());
            }
        }
        execute(new Runnable() {
            @Override
            public void run() {
                if (conflicted.get() || connector == null || userInfo == null
                        || appInfo == null || authFailed.get() || !userLoggedIn.get()) {
                    Logs.debug(TAG, "#reLogin# 重新登陆异常!" + "isConflict:" + conflicted.get()
                            + ",nio:" + connector + ",user:" + userInfo + ",appInfo:" + appInfo
                            + ",isUserLogin:" + userLoggedIn.get());
                    return;
                }
                synchronized (statusLock) {
                    if (LoginStatus.Logining == loginStatus) {
                        Logs.debug(TAG, "#reLogin# 已经登录中返回不处理 :" + Thread.currentThread().getName());
                        return;
                    }
                }
                // Pending delayed relogins, request timers and entries registered in CtrlsCb are
                // dropped before the new session exists.
                mainHandler.removeCallbacksAndMessages(null);
                taskHandler.cancelAll();
                CtrlsCb.getInstance().clear();

                startLogin(new GpbApi.ResultCallback<UserInfo2>() {
                    @Override
                    public void onResult(UserInfo2 result, int status, String msg) {
                        if (status == 200) {
                            onLoginSuccess();
                        } else {
                            onLoginFailed(status);
                        }
                    }
                });
            }
        });
    }

    private void onLoginSuccess() {
        Logs.debug(TAG, "#reLogin# 登录成功");
        setLoginStatus(LoginStatus.Logined);
        sendLoginSuccessEvent();
    }

    private void setLoginStatus(LoginStatus status) {
        synchronized (statusLock) {
            loginStatus = status;
        }
    }

    /**
     * A 505 makes sendPasswordErrorEvent emit status 1223, which sets authFailed through
     * dispatchStatusEvent and so blocks further relogins. Any other failure is retried with
     * backoff.
     */
    private void onLoginFailed(int status) {
        Logs.debug(TAG, "#reLogin# 登录失败:status=" + status);
        if (status == 505 && !authFailed.get()) {
            sendPasswordErrorEvent();
            setUserLoggedIn(false);
            resetConnection();
        } else {
            scheduleRetry();
        }
    }

    /* 断线重连 */
    public void scheduleRetry() {
        if (!userLoggedIn.get()) {
            return;
        }
        Logs.debug(TAG, "start try login when no connect!!!");
        if (retryCount < 10) {
            retryCount++;
        }
        Logs.error(TAG, "#relogin# try relogin Count:" + retryCount);
        // Example: the third failed relogin in a row makes retryCount 3, giving a delay of 18000
        // ms.
        reLoginDelayed(-1, retryCount * 6 * 1000);
    }

    /* 重置连接 */
    public void resetConnection() {
        mainHandler.removeCallbacksAndMessages(null);
        stopLoginThread();
        stopHeartbeat();
        setLoginStatus(LoginStatus.UnLogin);
    }

    /* 连接关闭事件 */
    public void sendConnectionClosedEvent() {
        Logs.debug(TAG, "send connection close event!!!");
        PushMessage msg = new PushMessage();
        msg.setType(11);
        msg.setStatus(1215);
        dispatchStatusEvent(msg);
    }

    /* 密码错误事件 */
    private void sendPasswordErrorEvent() {
        Logs.debug(TAG, "send error password event!!!");
        PushMessage msg = new PushMessage();
        msg.setType(9);
        msg.setStatus(1223);
        dispatchStatusEvent(msg);
    }

    /* 登录成功事件 */
    private void sendLoginSuccessEvent() {
        PushMessage msg = new PushMessage();// 登录
        msg.setType(9);
        msg.setStatus(1220);
        dispatchStatusEvent(msg);
    }

    private void sendLoginTimeoutEvent() {
        PushMessage msg = new PushMessage();
        msg.setType(9);
        msg.setStatus(2000);
        dispatchStatusEvent(msg);
    }

    /**
     * Logining is set first, so a login or reLogin arriving meanwhile is rejected. Old session,
     * heartbeat, encryption state and the conflict and auth flags are cleared before the new
     * thread starts. Message 2 is removed before it is posted again, so only one is pending.
     */
    private void startLogin(GpbApi.ResultCallback<UserInfo2> callback) {
        setLoginStatus(LoginStatus.Logining);
        closeSession();
        stopHeartbeat();
        setEncrypted(false);
        setEncryptKey(null);
        conflicted.set(false);
        authFailed.set(false);
        taskHandler.removeMessages(2);
        startLoginThread(callback);
        taskHandler.sendEmptyMessageDelayed(2, 30 * 1000);
    }

    private void startLoginThread(GpbApi.ResultCallback<UserInfo2> callback) {
        synchronized (statusLock) {
            Logs.debug(TAG, "start login thread!!!");
            // The task gets the current appInfo, userInfo, network type and shared connector, and
            // reports back only through LoginResultHandler.
            loginThread = new LoginTask(appInfo, userInfo, NetworkUtil.getNetworkType(), connector, new LoginResultHandler(callback));
            loginThread.start();
        }
    }

    /* 关闭登录线程 */
    public void stopLoginThread() {
        synchronized (statusLock) {
            Logs.debug(TAG, "close login thread!!!");
            if (loginThread != null) {
                loginThread.interrupt();
                loginThread = null;
            }
        }
    }

    /* 登录回调 */
    private class LoginResultHandler implements LoginTask.LoginListener {
        private GpbApi.ResultCallback<UserInfo2> callback;

        public LoginResultHandler(GpbApi.ResultCallback<UserInfo2> callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess(SslSession session, GpbMessage msg, PbServLoginReply reply) {
            try {
                taskHandler.removeMessages(2);
                stopLoginThread();
                loginSession = session;
                UserInfo2 info = parseLoginReply(reply);
                updateUserInfo(info);
                setUserLoggedIn(true);
                setLoginStatus(LoginStatus.Logined);
                startHeartbeat();
                if (callback != null) {
                    callback.onResult(info, 200, null);
                }
                // Offline paging starts only after the caller has seen the login result, beginning
                // from the stored batch number.
                requestOfflineMessages(userInfo.getUserId(), offlineBatchNumber.get(), offlineCallback);
                // Reset so the next outage starts backing off again from 6 s.
                retryCount = 0;
            } catch (Exception e) {
                if (callback != null) {
                    // A failure while parsing or applying the reply is reported as status 1005.
                    callback.onResult(null, 1005, null);
                }
            }
        }

        @Override
        public void onLoginError(int errorCode, String e) {
            Logs.error(TAG, "login failure error code:" + errorCode + ",msg" + e);
            taskHandler.removeMessages(2);
            setLoginStatus(LoginStatus.UnLogin);
            stopHeartbeat();
            if (callback != null) {
                callback.onResult(null, errorCode, e);
            }
        }
    }

    /* 解析登录回应 */
    private UserInfo2 parseLoginReply(PbServLoginReply reply) {
        UserInfo2 userInfo = UserInfo2.fromJson((reply.user_info_json));
        if (userInfo == null) {
            userInfo = new UserInfo2();
        }
        userInfo.full_id = reply.full_id;
        Logs.debug(TAG, "userInfo:" + userInfo.toString());
        return userInfo;
    }

    private void updateUserInfo(UserInfo2 info) {
        String userId = String.valueOf(info.user_id);
        userInfo.setUserId(userId);
        userInfo.setFullId(info.full_id);
        // The server's autologin password is taken only when none is stored yet, and the plain
        // password is then dropped.
        if (userInfo.getAutologPwd() == null) {
            userInfo.setAutologPwd(info.autolog_password);
            userInfo.setPassWord(null);
        }
    }

    /* 设置服务监听 */
    public void setListener(GpbService.GpbServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Each dispatch method drops the event when no listener is set and logs any exception the
     * listener throws, so it never reaches the IO path.
     */
    public void dispatchReturn(PushMessageBean pd) {
        if (listener == null)
            return;
        try {
            listener.onSessionMessage(pd);
        } catch (Exception e) {
            Logs.error(TAG, "推送返回异常:" + e);
        }
    }

    public void dispatchOfflineMessage(PbOfflineMessageReply msg) {
        if (listener == null)
            return;
        try {
            listener.onOfflineMessage(msg);
        } catch (Exception e) {
            Logs.error(TAG, "离线推送返回异常:" + e);
        }
    }

    public void dispatchMsgReturn(DeviceDataMessage fd) {
        if (listener == null)
            return;
        try {
            listener.onDeviceMessage(fd);
        } catch (Exception e) {
            Logs.error(TAG, "msg返回异常:" + e);
        }
    }

    public void dispatchStatusEvent(PushMessage msg) {
        // These flag changes happen before the listener check, so they apply even with no listener
        // set. 1218 marks a conflict; 1223 and 1213 mark an auth failure. Both clear userLoggedIn,
        // so reLogin stops.
        if (msg.getStatus() == 1218) {
            conflicted.set(true);
            setUserLoggedIn(false);
        }
        if (msg.getStatus() == 1223 || msg.getStatus() == 1213) {
            authFailed.set(true);
            setUserLoggedIn(false);
        }
        if (listener == null) {
            Logs.error(TAG, "toStatEvent:callback is null");
            return;
        }
        try {
            listener.onServerMessage(msg);
        } catch (Exception e) {
            Logs.error(TAG, "状态返回异常:" + e);
        }
    }

    public void dispatchStateEvent(DeviceOnlineMessage sd) {
        if (listener == null)
            return;
        try {
            listener.onDeviceStatEvent(sd);
        } catch (Exception e) {
            Logs.error(TAG, "状态返回异常:" + e);
        }
    }

    /* 关闭会话 */
    public void closeSession() {
        synchronized (sessionLock) {
            try {
                if (loginSession != null) {
                    loginSession.close();
                    loginSession = null;
                }
            } catch (Exception e) {
                Logs.error(TAG, e.toString());
            }

        }
    }

    /**
     * Heartbeat alarm at 60000 ms.
     */
    public void startHeartbeat() {
        AlarmHeartTask.getInstance().startAlarm(60 * 1000);
    }

    public void stopHeartbeat() {
        AlarmHeartTask.getInstance().stopAlarm();
    }

    /**
     * Pages through offline messages. A page with rest_count > 0 is dispatched, the batch number
     * is raised and the next batch is requested. rest_count 0 dispatches the page and sends one
     * more request with batch -1. A negative rest_count resets the counter and ends paging.
     * Replies other than 200, at either level, stop the chain.
     */
    private GpbApi.ResultCallback<GpbMessage> offlineCallback = new GpbApi.ResultCallback<GpbMessage>() {
        @Override
        public void onResult(GpbMessage d, int status, String msg) {
            if (d == null || status != 200) {
                return;
            }
            PbOfflineMessageReply ret;
            try {
                ret = new PbOfflineMessageReply();
                byte[] gpbdata = d.getGpbData();
                ProtobufCodec.decodeMessage(ret, gpbdata, 0, gpbdata.length);
                Logs.debug(TAG, "offline messages:" + ret);
                if (ret.status == 200) {
                    if (ret.rest_count > 0) {
                        // Raised before the next request, so the request carries the new number.
                        // Example: after login at 0, a reply with rest_count 350 requests batch 1.
                        offlineBatchNumber.addAndGet(1);
                        GpbLibManager.getInstance().dispatchOfflineMessage(ret);//发送推送消息

                        requestOfflineMessages(userInfo.getUserId(), offlineBatchNumber.get(), offlineCallback);
                    } else if (ret.rest_count == 0) {
                        GpbLibManager.getInstance().dispatchOfflineMessage(ret);//发送推送消息

                        requestOfflineMessages(userInfo.getUserId(), -1, offlineCallback);
                    } else {
                        offlineBatchNumber.set(0);
                        Logs.debug(TAG, "离线消息获取完成!");
                    }
                }
            } catch (Exception e) {
                Logs.error(TAG, "获取离线消息失败!");
            }
        }
    };

    private void requestOfflineMessages(String userId, int batchNumber, GpbApi.ResultCallback<GpbMessage> callback) {
        try {
            GpbMessage d = new GpbMessage("ezAppApp.OffLineMessageRequest");
            PbOfflineMessageReq req = new PbOfflineMessageReq();
            // The request reuses the message's session id, which is the key that handleResponse
            // uses to find this callback.
            req.session_id = d.getSessionId();
            req.user_id = userId;
            req.batch_number = batchNumber;
            req.batch_count = 200;

            byte[] byt = ProtobufCodec.encodeMessage(req);
            d.setGpbData(byt);
            Logs.debug(TAG, "offlineMessageRequest:" + req.toString());
            sendMessageWithCallback(d, null, callback);
        } catch (Exception e) {
            String msg = "请求离线消息异常:" + e;
            // Build or encode errors reach the callback as status -1.
            callback.onResult(null, -1, msg);
            Logs.error(TAG, msg);
        }
    }

    /**
     * Removes the pending context and its timer by the reply's session id, then passes the raw
     * message with status 200. Replies with no registered context are ignored.
     */
    public void handleResponse(GpbMessage message) throws Exception {
        RequestContext ctrl = CtrlsCb.getInstance().remove(String.valueOf(message.getSessionId()));
        taskHandler.cancelRetry(String.valueOf(message.getSessionId()));
        if (ctrl != null) {
            if (ctrl.getCallback() != null) {
                ctrl.getCallback().onResult(message, 200, "");
            }
        }
    }

    public void logout() {
        try {
            GpbMessage loginOutMessage = new GpbMessage("ezAppApp.LoginOut");
            PbLogout pb = new PbLogout();
            pb.session_id = loginOutMessage.getSessionId();
            // Throws if userInfo was already cleared; the catch logs it and closes the session. The logout message
            // goes out only while logged in.
            pb.user_id = userInfo.getUserId();
            loginOutMessage.setGpbData(ProtobufCodec.encodeMessage(pb));
            if (isLogined()) loginSession.write(ByteBuffer.wrap(new GpbIoProtocolCodec().encode(loginOutMessage)));//发送退出, written at once: the link closes next
            closeSession();//断开连接
        } catch (Exception e) {
            Logs.error(TAG, "logout:" + e);
            closeSession();
        }
    }

    public void logoutAndClear() {
        execute(new Runnable() {
            @Override
            public void run() {
                // Holding statusLock keeps these steps together. The logout frame is sent and the
                // session closed, then user and app data are cleared. After that, a status 2000
                // event is sent and the timers and login thread are stopped.
                synchronized (statusLock) {
                    logout();
                    clearSession();
                    sendLoginTimeoutEvent();
                    resetConnection();
                    setLoginStatus(LoginStatus.UnLogin);
                }
            }
        });
    }

    private void clearSession() {
        synchronized (sessionLock) {
            userInfo = null;
            loginSession = null;
            appInfo = null;
            // With this cleared, no relogin or retry can start until login() succeeds again.
            setUserLoggedIn(false);
            offlineBatchNumber.set(0);
        }
    }

    public void sendMessage(GpbMessage gpbMessage) {
        sendMessageWithCallback(gpbMessage, null, null);
    }

    /**
     * Only counts while Logined. Example: the first two failures move the count 0→1→2; the third
     * resets it to 0, emits 1215 and relogs in for that session.
     */
    private void handleSendFailure(SslSession session) {
        if (!isLogined()) {
            return;
        }
        if (sendFailCount < 2) {
            sendFailCount++;
        } else {
            sendFailCount = 0;
            sendConnectionClosedEvent();
            reLogin(session == null ? -1 : session.getSessionId());
        }
    }

    /**
     * Locks both this and sessionLock. The message is sent only when status is Logined, a session
     * and user exist and the session reports connected. The callback is registered before send so
     * that a quick reply can find it. On any failure, the request timer is cancelled and the
     * callback gets status 1211.
     */
    public synchronized void sendMessageWithCallback(GpbMessage gpbMessage, RequestConfig config, GpbApi.ResultCallback<GpbMessage> callback) {
        synchronized (sessionLock) {
            if (isLogined() && loginSession != null && userInfo != null
                    && loginSession.connected.get()) {
                try {
                    registerCallback(gpbMessage, config, callback);
                    loginSession.send(gpbMessage);
                    sendFailCount = 0;
                    return;
                } catch (Exception e) {
                    Logs.error(TAG, "sendMsgResponse发送消息异常:" + e);
                }
            }
            if (isLogined()) {
                handleSendFailure(loginSession);
            }
            taskHandler.cancelRetry(String.valueOf(gpbMessage.getSessionId()));
            if (callback != null) {
                callback.onResult(null, 1211, "returnErrback:unkown error");
            }
        }
    }

    /**
     * Without a callback nothing is registered and no timer is started. The timeout is 30 s unless
     * config supplies one. Only the config form also stores the message.
     */
    private void registerCallback(GpbMessage gpbMessage, RequestConfig config, GpbApi.ResultCallback<GpbMessage> callback) {
        if (callback == null || gpbMessage == null)
            return;
        String sessionId = String.valueOf(gpbMessage.getSessionId());
        taskHandler.scheduleRetry(sessionId, config == null ? 30 * 1000 : config.getTimeout());
        if (config != null) {
            CtrlsCb.getInstance().put(sessionId, callback, config, gpbMessage);
        } else {
            CtrlsCb.getInstance().put(sessionId, callback);
        }
    }

    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isEncrypted() {
        return encrypted.get();
    }

    public void setEncrypted(boolean value) {
        this.encrypted.set(value);
    }

    /**
     * True only for Logined; Logining and UnLogin both count as not logged in.
     */
    public boolean isLogined() {
        return LoginStatus.Logined == loginStatus;
    }

    /**
     * Unlike loginStatus, this stays true through a disconnect and relogin attempts, until a
     * conflict, auth failure, logout or new login() clears it.
     */
    public boolean isUserLoggedIn() {
        return userLoggedIn.get();
    }

    public void setUserLoggedIn(boolean value) {
        this.userLoggedIn.set(value);
    }

    public SslSession getSession() {
        return loginSession;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void execute(Runnable worker) {
        // A null worker is ignored.
        if (executor == null || worker == null) return;
        executor.execute(worker);
    }
}
