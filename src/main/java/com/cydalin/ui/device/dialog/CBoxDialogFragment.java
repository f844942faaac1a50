/*
 * Runs a CBox system diagnosis in a dialog and lists each section of the result as it arrives.
 * onCreate resolves the CBox from the deviceId argument, and onViewCreated binds the views,
 * registers for device messages and starts the diagnosis. onResponse turns each diagnose_feedback
 * payload into handler messages, one per section and at most once per section. The handler adds
 * each section to the adapter and restarts a 10-second watchdog. The check ends on the finish
 * section, message 8, or on message 0 when nothing arrives for 10 seconds or the diagnose request
 * fails. The completed flag, set by either ending, stops later section results from being added.
 */
package com.cydalin.ui.device.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.DiagnoseResponse;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.CBoxCheckAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 中控系统检测
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class CBoxDialogFragment extends BaseDeviceDialogFragment
        implements DeviceEvents.ResponseListener {
    // Null when the id does not name a CBox; onViewCreated then does nothing.
    private CBox cbox;
    private ListView listView;
    public CBoxCheckAdapter adapter;
    boolean checkStarted = false;
    private TextView titleText;
    private TextView supportText;
    private TextView failedMsgText;
    private ImageView bottomLine;
    private RelativeLayout checkLayout;
    private LinearLayout supportLayout;
    private ImageView cancelButton;

    // Set by message 0 or 8; after that, section messages are dropped and the watchdog is not
    // reposted.
    private AtomicBoolean completed = new AtomicBoolean(false);
    // Set when the diagnose call returns 201, and selects the already-checking text over the
    // timeout text in message 0.
    private AtomicBoolean alreadyChecking= new AtomicBoolean(false);

    // Section numbers already forwarded to the handler, so a section repeated in later feedback is
    // shown only once.
    private ArrayList<Integer> receivedTypes = new ArrayList<Integer>();

    // The id is stored in the arguments bundle, so onCreate can read it again when the fragment is
    // recreated.
    public static CBoxDialogFragment newInstance(String deviceId) {
        CBoxDialogFragment dialogFragment = new CBoxDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("deviceId", deviceId);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logs.verbose("CBoxDialogFragment", " enter CBoxDialogFragment ....");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String deviceId = arguments.getString("deviceId");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        // Anything that is not a CBox, including a missing device, ends the activity with an
        // invalid-device toast and leaves cbox null.
        if ((deviceBase instanceof CBox)) {
            this.cbox = (CBox) deviceBase;
        } else {
            BaseSpotmauActivity baseActivity = (BaseSpotmauActivity)this.getActivity();
            baseActivity.showTipToast(R.string.global_invalid_device);
            this.getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cbox_system_check_dialog, container, true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    private void applyTransparentBackground() {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a CBox, no views are bound and no listener or diagnosis is started.
        if (cbox == null) {
            return;
        }
        // bindViews also registers this fragment for device messages, so feedback can be received
        // once the diagnosis starts.
        bindViews(view);
        applyTransparentBackground();
        cbox.diagnoseDev(new ResultCallback(){
            @Override
            public void onResultCallback(int resultCode, Object response) {
                handleResult(resultCode, (Boolean) response);
            }
            public void handleResult(int resultCode, Boolean error) {
                // Any code other than 200 ends the check at once: the listener is removed and
                // message 0 is sent. Code 201 additionally marks that a check is already running.
                if(resultCode != 200 ) {
                    DeviceCenter.getInstance().removeOnDeviceMsgListener(CBoxDialogFragment.this);
                    if(resultCode == 201){
                        alreadyChecking.set(true);
                    }
                    handler.sendMessage(handler.obtainMessage(0));
                    Logs.warn("CBoxDialogFragment", "中控诊断返回异常:"+resultCode);
                }
            }
        });
        // Watchdog: if no message arrives within 10 seconds of the start, message 0 ends the check
        // as timed out.
        handler.sendMessageDelayed(handler.obtainMessage(0), 10000);
    }

    // Created on the thread that constructs the fragment, whose looper runs every message below,
    // so all view changes happen on that thread.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Logs.debug("CBoxDialogFragment", ""+msg.what);
            // Resets the footer before each case; only message 0 shows the failure text again.
            bottomLine.setVisibility(View.VISIBLE);
            failedMsgText.setVisibility(View.GONE);
            // Each message clears the pending watchdog, which is reposted at the end unless the
            // check has completed.
            handler.removeMessages(0);
            switch (msg.what) {
                case 0:
                    // timed out or interrupted
                    unregisterListener();
                    completed.set(true);
                    // msg.obj is null here, because the watchdog and failure messages are sent
                    // without an object.
                    adapter.addResult("timeout", msg.obj);
                    titleText.setText(ResourceUtil.getString(R.string.cbox_syscheck_intrrupt));
                    checkLayout.setVisibility(View.GONE);
                    supportLayout.setVisibility(View.VISIBLE);
                    failedMsgText.setVisibility(View.VISIBLE);
                    // Example: the diagnose call returned 201, so the text says a check is already
                    // running instead of the timeout text.
                    if (alreadyChecking.get()) {
                        failedMsgText.setText(ResourceUtil.getString(R.string.cbox_syscheck_already_ing));
                    } else {
                        failedMsgText.setText(ResourceUtil.getString(R.string.cbox_syscheck_timeout));
                    }
                    break;
                case 1:
                    // Section results that arrive after completion, such as a late response after
                    // a timeout, are ignored.
                    if(!completed.get()){
                        adapter.addResult("dns", msg.obj);
                    }
                    break;
                case 2:
                    if(!completed.get()){
                        adapter.addResult("innet", msg.obj);
                    }
                    break;
                case 3:
                    if(!completed.get()){
                        adapter.addResult("server_conn", msg.obj);
                    }
                    break;
                case 4:
                    if(!completed.get()){
                        adapter.addResult("memory", msg.obj);
                    }
                    break;
                case 5:
                    if(!completed.get()){
                        adapter.addResult("progress", msg.obj);
                    }
                    break;
                case 6:
                    if(!completed.get()){
                        adapter.addResult("onlines", msg.obj);
                    }
                    break;
                case 7:
                    if(!completed.get()){
                        adapter.addResult("flash", msg.obj);
                    }
                    break;
                case 8:
                    // Finish ends the check the way a timeout does, but shows the finished title
                    // and no failure text.
                    unregisterListener();
                    completed.set(true);
                    adapter.addResult("finish", msg.obj);
                    titleText.setText(ResourceUtil.getString(R.string.cbox_syscheck_finish));
                    supportLayout.setVisibility(View.VISIBLE);
                    checkLayout.setVisibility(View.GONE);
                    break;

            }
            // Example: sections arrive at 3 s and 8 s, so the watchdog fires at 18 s unless
            // another message comes first.
            if (!completed.get()) {
                handler.sendMessageDelayed(handler.obtainMessage(0), 10000);
            }

        }

        ;
    };

    @Override
    public void onDestroy() {
        // Removing the listener here also covers a dismissal before the check has ended.
        unregisterListener();
        super.onDestroy();
    }

    private void unregisterListener(){
        DeviceCenter.getInstance().removeOnDeviceMsgListener(this);
    }

    private void bindViews(View v) {
        listView = (ListView) v.findViewById(R.id.lv_cbox_system_check_list);
        titleText = (TextView) v.findViewById(R.id.tb_productinstall);
        supportText = (TextView) v.findViewById(R.id.tv_supportright);
        failedMsgText = (TextView) v.findViewById(R.id.tv_cboxcheck_failedmsg);
        bottomLine = (ImageView)v.findViewById(R.id.iv_cbox_bottomline);
        checkLayout = (RelativeLayout)v.findViewById(R.id.rl_cbox);
        supportLayout = (LinearLayout)v.findViewById(R.id.llsupports);


        adapter = new CBoxCheckAdapter(getActivity());
        cancelButton = (ImageView) v.findViewById(R.id.iv_cboxcheck_cancel);

        listView.setAdapter(adapter);
        // Registered after the adapter is set, because every result message this listener causes
        // writes to the adapter.
        DeviceCenter.getInstance().addOnDeviceMsgListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openFeedback((Context) getActivity());

            }
        });

        // Underlines the whole support text by spanning its full length.
        SpannableString spanString = new SpannableString(supportText.getText());
        UnderlineSpan span = new UnderlineSpan();
        spanString.setSpan(span,0, supportText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportText.setText(spanString);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResponse(DeviceMonitor dev, CoapMessage message) {
        DiagnoseResponse response;
        // Only diagnose feedback messages with a payload are handled; every other device message
        // is ignored.
        if(message.uri.equals("ctrl/diagnose_feedback") && message.payload!=null){
            response = new DiagnoseResponse();
            byte[] bs = message.payload.rawData;
            // The raw payload bytes are parsed as JSON into a DiagnoseResponse.
            response = (DiagnoseResponse)(response.fromJson(bs));
            Logs.debug("CBoxDialogFragment","onDeviceMsgNotified:"+response);
            Message msg;
            // Each non-null section that has not yet been forwarded becomes one message. Its
            // number selects the handler case, and its object is the section value.
            if(response.getDns()!=null&&!receivedTypes.contains(1)){
                receivedTypes.add(1);
                msg = handler.obtainMessage(1);
                msg.obj = response.getDns();
                handler.sendMessage(msg);
            }
            if(response.getInnet()!=null&&!receivedTypes.contains(2)){
                receivedTypes.add(2);
                msg = handler.obtainMessage(2);
                msg.obj = response.getInnet();
                handler.sendMessage(msg);
            }
            if(response.getServer_conn()!=null&&!receivedTypes.contains(3)){
                receivedTypes.add(3);
                msg = handler.obtainMessage(3);
                msg.obj = response.getServer_conn();
                handler.sendMessage(msg);
            }
            if(response.getMemory()!=null&&!receivedTypes.contains(4)){
                receivedTypes.add(4);
                msg = handler.obtainMessage(4);
                msg.obj = response.getMemory();
                handler.sendMessage(msg);
            }
            if(response.getProgress()!=null&&!receivedTypes.contains(5)){
                receivedTypes.add(5);
                msg = handler.obtainMessage(5);
                msg.obj = response.getProgress();
                handler.sendMessage(msg);
            }
            // Messages are handled in the order they are sent, so within one response flash (7) is
            // added before onlines (6).
            if(response.getFlash()!=null&&!receivedTypes.contains(7)){
                receivedTypes.add(7);
                msg = handler.obtainMessage(7);
                msg.obj = response.getFlash();
                handler.sendMessage(msg);
            }
            if(response.getOnlines()!=null&&!receivedTypes.contains(6)){
                receivedTypes.add(6);
                msg = handler.obtainMessage(6);
                msg.obj = response.getOnlines();
                handler.sendMessage(msg);
            }
            // Finish is checked last, so the other sections in the same response are queued ahead
            // of it and added before completed is set.
            if(response.getFinish()!=null&&!receivedTypes.contains(8)){
                receivedTypes.add(8);
                msg = handler.obtainMessage(8);
                msg.obj = response.getFinish();
                handler.sendMessage(msg);
            }
        }

    }
}
