/*
 * Shows a banner while the push connection from the device core component is down, and hides it
 * when the connection returns. At construction it registers itself as that client's message
 * listener and queues an immediate state check on a main-thread handler. A disconnect notice with
 * the matching status starts a check 10 seconds later instead of showing the banner at once. A
 * later connect notice cancels that check, so short drops show no hint. The banner text depends on
 * whether the network itself is available. Each show or hide is reported to an optional listener.
 * release clears the listener and unregisters.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.gpb.api.GpbApi;
import com.cydalin.spotmau.coredev.gpb.bean.PushMessage;

public class GpbDisconnectHint extends LinearLayout implements GpbApi.MessageListener {
    private GpbApi gpbClient;
    private DisconnectHintListener hintListener;
    private TextView hintText;
    /**
     * Message 1001 is the single check request. It reads the client's current connection state and
     * updates the banner on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (gpbClient != null) {
                        boolean isConnected = gpbClient.isConnected();
                        notifyConnectState(isConnected);
                    }
                    break;
            }
        }
    };

    public GpbDisconnectHint(Context context) {
        this(context, null);
    }

    public GpbDisconnectHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        checkConnection();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_gpb_disconnect_hint,this);
        hintText = (TextView) view.findViewById(R.id.tv_net_disconnect_hint);
        // If there is no device core component, gpbClient stays null. Then no listener is
        // registered and every check does nothing, so the banner keeps its layout state.
        DeviceCoreApi deviceCoreApi = ComponentHub.getComponent(DeviceCoreApi.class);
        if (deviceCoreApi != null) {
            gpbClient = deviceCoreApi.getGpbApi();
        }
        registerListener();
    }

    private void checkConnection() {
        // The message is sent without delay but handled on a later pass of the main loop, after
        // the constructor has returned.
        handler.sendEmptyMessage(1001);
    }

    @Override
    public void onMessage(PushMessage message) {
        if (message == null) {
            return;
        }

        Logs.debug("GpbDisconnectHint", "GPB event-" + message.getType() + "-" + message.getStatus());
        switch (message.getType()) {
            case 9://GPB连接通知
                // Any connect notice whose status is not 1221 counts as connected: the pending
                // check is dropped and the hint is hidden.
                if (message.getStatus() != 1221) {
                    // 停止计时器，隐藏HINT
                    handler.removeMessages(1001);
                    notifyConnectState(true);
                }
                break;
            case 11://GPB断开连接通知
                // The hasMessages test stops repeated disconnect notices from stacking checks. One
                // check runs 10 s after the first notice.
                if (message.getStatus() == 1215 && !handler.hasMessages(1001)) {
                    // 启动计时器
                    handler.sendEmptyMessageDelayed(1001,10 * 1000);
                }
                break;
        }
    }

    public void release(){
        hintListener = null;
        unregisterListener();
    }

    private void registerListener() {
        if (gpbClient != null) {
            gpbClient.setMessageListener(this);
        }
    }

    private void unregisterListener() {
        if (gpbClient != null) {
            gpbClient.removeMessageListener(this);
        }
    }

    /**
     * 通知连接状态改变
     */
    private void notifyConnectState(boolean isConnected) {
        final boolean connected = isConnected;
        // Posted to the main handler, so the banner is changed on the main thread whichever thread
        // calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logs.debug("GpbDisconnectHint","onConnectStateChanged:isConnected=" + connected);
                if (connected){
                    hideHint();
                } else {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        // 网络不可用
                        String tip = getContext().getString(R.string.main_disconnect_hint_net_unavailable);
                        showHint(tip);
                    } else {
                        // 网络可用但GPB断开连接
                        String tip = getContext().getString(R.string.main_disconnect_hint_xmpp_unavailable);
                        showHint(tip);
                    }
                }
            }
        });
    }

    private void showHint(String tip) {
        hintText.setText(tip);
        setVisibility(VISIBLE);
        // The listener receives true when the hint is shown and false when it is hidden. The flag
        // describes the hint, not the connection.
        if (hintListener != null) {
            hintListener.onConnectStateChanged(true);
        }
    }

    private void hideHint() {
        setVisibility(GONE);
        if (hintListener != null) {
            hintListener.onConnectStateChanged(false);
        }
    }

    public void setOnDisConnectHintListener(DisconnectHintListener listener) {
        this.hintListener = listener;
    }

    public interface DisconnectHintListener {
        void onConnectStateChanged(boolean showHint);
    }
}
