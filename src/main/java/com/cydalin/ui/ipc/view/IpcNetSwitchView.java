/*
 * A tappable prompt, sized from the screen width, that stays visible for at most five seconds and
 * watches connectivity broadcasts while it is shown. Tapping it stores NetType.All in AppSettings,
 * shows a toast, sends true to the listener and hides the view. A connectivity broadcast that
 * finds Wi-Fi connected while the view is visible also sends true and hides the view. The
 * overridden setVisibility ties the hide timer and the receiver registration to changes in
 * visibility. The attach and detach callbacks keep both in step with the window.
 */
package com.cydalin.ui.ipc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.NetType;

public class IpcNetSwitchView extends TextView {

    /**
     * Called with true from both the click path and the Wi-Fi broadcast path; it may stay null,
     * and both paths check for null before calling.
     */
    private NetTypeSwitchListener netTypeListener;
    private NetworkChangeReceiver netReceiver;
    /**
     * Created on the first registration and reused afterwards; it matches only
     * ConnectivityManager.CONNECTIVITY_ACTION.
     */
    private IntentFilter netFilter;

    /**
     * This constructor neither sizes the view nor installs the click handler; only the
     * attribute-set constructor does that.
     */
    public IpcNetSwitchView(Context context) {
        super(context);
    }

    public IpcNetSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
        initClickListener();
    }

    /**
     * Example: on a screen 1080 pixels wide the view becomes 702 pixels wide (1080 × 0.65) and 315
     * pixels high (702 × 0.45 = 315.9, truncated by the int cast).
     */
    private void initSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double width = metrics.widthPixels * 0.65;
        double height = width * 0.45;
        setWidth((int) width);
        setHeight((int) height);
        setGravity(Gravity.CENTER);
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is saved before the listener runs, so the listener already sees
                // NetType.All in AppSettings.
                switchNetToAll();
                if (netTypeListener != null) {
                    netTypeListener.onNetTypeSwitched(true);
                }
                // Going through the overridden setVisibility also cancels the pending hide message
                // and unregisters the receiver.
                setVisibility(View.GONE);
            }
        });
    }

    public void setOnNetTypeSwitchListenter(NetTypeSwitchListener listener) {
        netTypeListener = listener;
    }

    private void switchNetToAll() {
        AppSettings.getInstance().setNetType(NetType.All.getCode());
        Toast.makeText(getContext(), "切换成功！", Toast.LENGTH_SHORT).show();
    }

    /**
     * The no-argument Handler uses the Looper of the thread that constructs the view; message
     * 11111 hides the view through setVisibility, which also unregisters the receiver.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11111:
                    setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The receiver is registered on a change into VISIBLE and unregistered on a change out of it,
     * and likewise on attach and detach while visible; netReceiver is non-null only while
     * registered. Setting VISIBLE again only restarts the 5 s hide timer.
     */
    @Override
    public void setVisibility(int visibility) {
        // compare against the visibility before the change
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // A change from GONE or INVISIBLE into VISIBLE arms the hide timer and registers the
        // receiver.
        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            hideHandler.sendEmptyMessageDelayed(11111, 5000);
            registerNetReceiver();
        } else if (oldVisibility == View.VISIBLE) {
            if (visibility == View.VISIBLE)
            {
                // Removing the pending message first leaves just one, so the five-second count
                // restarts from now.
                hideHandler.removeMessages(11111);
                hideHandler.sendEmptyMessageDelayed(11111, 5000);
            } else
            {
                hideHandler.removeMessages(11111);
                unregisterNetReceiver();
            }
        }
    }

    private void registerNetReceiver()
    {
        if (netReceiver == null)
        {
            netReceiver = new NetworkChangeReceiver();
        }
        if (netFilter == null)
        {
            netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // This is reached only on a change into VISIBLE, or from onAttachedToWindow when
        // netReceiver is null.
        getContext().registerReceiver(netReceiver, netFilter);
    }

    private void unregisterNetReceiver()
    {
        if (netReceiver != null)
        {
            // Counterpart of registerNetReceiver; netReceiver is cleared so that a second call
            // does nothing.
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check skips the case where setVisibility already registered the receiver while
        // visible. A visible view that is attached again gets a fresh timer and a fresh
        // registration.
        if (getVisibility() == View.VISIBLE && netReceiver == null) {
            hideHandler.removeMessages(11111);
            hideHandler.sendEmptyMessageDelayed(11111, 5000);
            registerNetReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both are undone before super so that no hide message or broadcast reaches a detached
        // view. The visibility is left unchanged, so a later attach can restore them.
        hideHandler.removeMessages(11111);
        unregisterNetReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * 网络状态监听
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, including one from a null action, is logged here instead of leaving
            // onReceive.
            try {
                String action = intent.getAction();
                Logs.debug("WsIPCNetSwitchView", "connection receive() action: " + action);
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The visibility check ignores a broadcast that arrives after hiding but
                    // before unregistration; setVisibility(GONE) then unregisters this receiver.
                    if (NetworkUtil.isWifiConnected(getContext()) && getVisibility()==View.VISIBLE) {
                        if (netTypeListener != null) {
                            netTypeListener.onNetTypeSwitched(true);
                        }
                        setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                Logs.error("WsIPCNetSwitchView", "ex=" + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Both callers shown pass true.
     */
    public interface NetTypeSwitchListener {
        public void onNetTypeSwitched(boolean onlyWifi);
    }
}
