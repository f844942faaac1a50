/*
 * Runs a voice assistant screen on top of the AsrManager singleton and switches between four view
 * states (guide, speak, result, err). initData starts the engine, binds the views, hides the
 * result fragment and, once microphone permission is granted, starts a voice session. After that,
 * engine events arrive through onEvent and lead to listening changes, volume updates, partial
 * text, replies or errors. Every reply or error handler clears the speaking flag, which is what
 * allows the next voice or text session. A connectivity receiver and the app foreground/background
 * callbacks also drive the state, and back navigation tears the engine down.
 */
package com.cydalin.ui.asr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydalin.asr.AsrManager;
import com.cydalin.asr.aiui.result.SpeechResponse;
import com.cydalin.asr.callback.OnEventListener;
import com.cydalin.asr.semantic.SemanticResult;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppForegroundListener;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.asr.bean.AsrResponse;
import com.cydalin.ui.asr.fragment.ASRResultFragment;
import com.cydalin.ui.asr.view.VoiceLineView;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 *     desc   : 语音识别页面
 * </pre>
 */
public class ASRMainActivity extends BaseSpotmauActivity implements View.OnClickListener, OnEventListener, AppForegroundListener {
    private ImageView speakButton;
    private VoiceLineView voiceLineView;
    private AsrManager asrEngine;
    private FragmentManager fragmentManager;
    private ASRResultFragment resultFragment;
    private ScrollView guideView;
    private LinearLayout voiceControllerLayout;
    private LinearLayout errorLayout;
    private TextView errorMsgView;
    private TextView errorHintView;
    private ImageView backButton;
    /**
     * Set when a voice or text session starts and cleared by onTtsResult, onSpeechResult,
     * onResultData and onEngineError. While it is set, startSpeaking, sendText and the help button
     * refuse with a toast.
     */
    private AtomicBoolean speaking = new AtomicBoolean(false);

    @Override
    public int getLayoutId() {
        return R.layout.activity_asr_main;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private NetworkReceiver networkReceiver;

    /**
     * When the network drops it shows error 1102, which disables the speak button. On reconnection
     * over WiFi or mobile with no session running, it returns to the guide and re-enables the
     * button. Other network types leave the screen unchanged.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The NetworkInfo is taken from the broadcast extra; broadcasts without it are
                // ignored.
                Parcelable pacelable = intent.getParcelableExtra("networkInfo");
                if (pacelable != null) {
                    NetworkInfo networkInfo = (NetworkInfo) pacelable;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = networkInfo.isAvailable();
                    Logs.debug(LOG_TAG, "state == " + state + ", isAvailable == " + isConnected);
                    // Treated as offline when the state is not CONNECTED or the network reports
                    // itself unavailable.
                    if (state != NetworkInfo.State.CONNECTED || !isConnected) {
                        onEngineError(1102);
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (!speaking.get()) {
                            setState(State.guide);
                            speakButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Screen modes applied by setState; each mode fixes the visibility of the guide, the
     * controller, the voice line, the error panel and the result fragment.
     */
    private enum State {
        guide, speak, result, err
    }

    private ImageView helpButton;
    /**
     * Mirrors whether the engine is listening. onEvent ids 1 and 0 reset it directly, bypassing
     * setListening, so no state change happens there.
     */
    private boolean listening = false;
    private boolean inBackground = false;
    /**
     * Latest level written by setVolume from engine events and read by the polling loop in
     * volumeHandler.
     */
    private int volume;
    /**
     * Polling loop started by setState(speak) and stopped by any other state, or by back and
     * destroy clearing the queue.
     */
    private Handler volumeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            // Each message with what = 101 pushes the current level and schedules the next one 10
            // ms later.
            if (msg.what == 101) {
                // Levels of 20 or below are not passed to the view, so quiet input leaves the line
                // where it was.
                if (volume > 20) {
                    voiceLineView.setVolume(volume);
                }
                volumeHandler.sendEmptyMessageDelayed(101, 10);
            }

            return true;
        }
    });

    /**
     * Views and the fragment must exist before checkPermissionAndStart, because showGuide touches
     * guideView and resultFragment.
     */
    @Override
    public void initData() {
        asrEngine = AsrManager.getInstance();
        asrEngine.initEngine();
        asrEngine.addCallback(this);
        initViews();
        initFragments();
        checkPermissionAndStart();
        registerNetworkReceiver();
        // Runs after the session has started; when offline, the error screen replaces the speak
        // state and speaking is cleared again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            onEngineError(1102);
        }
        ActivityTracker.getInstance().addListener(this);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * Nulling the field makes repeated calls do nothing; both onBackPressed and onDestroy call it.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        resultFragment = (ASRResultFragment) fragmentManager.findFragmentById(R.id.fm_asr_main_dialog);
        // commitNow applies the hide at once, so later isHidden() checks see the current state.
        fragmentManager.beginTransaction().hide(resultFragment).commitNowAllowingStateLoss();
    }

    private void initViews() {
        guideView = (ScrollView) findViewById(R.id.ll_asr_main_guide);
        backButton = (ImageView) findViewById(R.id.iv_asr_main_back);
        backButton.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.ll_asr_main_err);
        errorMsgView = (TextView) findViewById(R.id.tv_asr_main_err_msg);
        errorHintView = (TextView) findViewById(R.id.tv_asr_main_err_hint);
        voiceLineView = (VoiceLineView) findViewById(R.id.voice_asr_main);
        voiceControllerLayout = (LinearLayout) findViewById(R.id.ll_asr_main_voice_controller);
        ImageView closeButton = (ImageView) findViewById(R.id.iv_asr_main_close);
        helpButton = (ImageView) findViewById(R.id.iv_asr_main_help);
        speakButton = (ImageView) findViewById(R.id.iv_asr_main_speak);
        speakButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Starts a session, which switches to the speak state, then shows the guide again over it and
     * restores the back button that setState hid. The guide stays up until setListening(true)
     * replaces it.
     */
    private void showGuide() {
        startSpeaking();
        guideView.setVisibility(View.VISIBLE);
        if (!resultFragment.isHidden()) {
            fragmentManager.beginTransaction().hide(resultFragment).commitNowAllowingStateLoss();
        }
        backButton.setVisibility(View.VISIBLE);
    }

    private void checkPermissionAndStart() {
        // On API 23 and above the permission is requested at runtime; the session then starts from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSION);
                return;
            }
        }
        showGuide();
    }

    /**
     * Returns early when the value is unchanged, so repeated engine events cause no extra
     * transitions.
     */
    public void setListening(boolean isListening) {
        if (this.listening == isListening) {
            return;
        }
        this.listening = isListening;
        // When listening stops, the screen shows results and the fragment's back control is
        // hidden.
        if (!listening) {
            setState(State.result);
            resultFragment.setBackVisible(false);
        } else if (guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            if (resultFragment.isHidden()) {
                fragmentManager.beginTransaction().show(resultFragment).commitNowAllowingStateLoss();
            }
            backButton.setVisibility(View.GONE);
        }
    }

    private void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        Logs.debug("IFLYEngine", "app foreground");
        inBackground = false;
    }

    @Override
    public void onAppBecomingActive(Activity activity) {
    }

    @Override
    public void onAppBecomingInactive(Activity activity) {

    }

    /**
     * Releases and cancels the engine. inBackground then suppresses the asrEngine.speak calls in
     * the reply handlers until the app returns to the foreground.
     */
    @Override
    public void onAppBecomingBackground(Activity activity) {
        Logs.debug("IFLYEngine", "app background");
        inBackground = true;
        asrEngine.release();
        asrEngine.cancel();
    }

    private void showError(String errMsg, String errHint) {
        errorMsgView.setText(errMsg);
        errorHintView.setText(errHint);
        setState(State.err);
    }

    /**
     * Returns false, showing a toast, while another turn is active. Otherwise it switches to
     * speak, marks the turn active and opens a voice session on the engine.
     */
    private boolean startSpeaking() {
        if (speaking.get()) {
            showTipToast(R.string.asr_main_bout);
            return false;
        }
        setState(State.speak);
        speaking.set(true);
        asrEngine.startVoiceSession();
        resultFragment.showTempText();
        return true;
    }

    /**
     * params must be non-null and is changed in place by adding auth_id. Unlike startSpeaking,
     * this leaves the view state untouched, and the typed text is echoed into the fragment before
     * the engine sees it.
     */
    public boolean sendText(String text, HashMap<String, Object> params) {
        if (speaking.get()) {
            showTipToast(R.string.asr_main_bout);
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            showTipToast(R.string.asr_main_text_empty);
            return false;
        }
        // Marked active before any engine call, so a reply delivered meanwhile cannot be overtaken
        // by a second send.
        speaking.set(true);
        resultFragment.onSpeechResult(text);
        // auth_id is the MD5 of the family id converted to a string.
        params.put("auth_id", Md5Util.md5OfString("" + FamilyManager.getId()));
        // Context is sent before the text session starts, so it applies to this text.
        asrEngine.sendContext(params);
        asrEngine.startTextSession(text);

        return true;
    }

    /**
     * After the switch, every state except speak resets the volume and the voice line and stops
     * the polling loop. The help button is disabled only in guide, and back is hidden in every
     * state.
     */
    private void setState(State state) {
        switch (state) {
            case guide:
                guideView.setVisibility(View.VISIBLE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLineView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (!resultFragment.isHidden()) {
                    fragmentManager.beginTransaction().hide(resultFragment).commitNowAllowingStateLoss();
                }
                break;
            case speak:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.GONE);
                voiceLineView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                if (resultFragment.isHidden()) {
                    fragmentManager.beginTransaction().show(resultFragment).commitNowAllowingStateLoss();
                }
                // The level restarts at 0 and the 10 ms polling loop begins.
                volume = 0;
                volumeHandler.sendEmptyMessage(101);
                break;
            case result:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLineView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (resultFragment.isHidden()) {
                    fragmentManager.beginTransaction().show(resultFragment).commitNowAllowingStateLoss();
                }
                break;
            case err:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLineView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (!resultFragment.isHidden()) {
                    fragmentManager.beginTransaction().hide(resultFragment).commitNowAllowingStateLoss();
                }
                break;
        }
        if (state != State.speak) {
            volume = 0;
            voiceLineView.reset();
            volumeHandler.removeCallbacksAndMessages(null);
        }
        helpButton.setEnabled(state != State.guide);
        // showGuide shows back again after calling this; no other path here restores it.
        backButton.setVisibility(View.GONE);
    }

    /**
     * The second argument is true whenever the engine is not listening.
     */
    private void showTextSpeech(String text) {
        resultFragment.addHumanSpeech(text, !listening);
    }

    /**
     * Ends the turn. The tts is passed to asrEngine.speak only for control replies while in the
     * foreground.
     */
    private void onTtsResult(String tts, boolean isControlTts) {
        setState(State.result);
        if (isControlTts && !inBackground) {
            asrEngine.speak(tts);
        }
        AsrResponse resultData = new AsrResponse();
        resultData.tts = tts;
        resultData.speaker_type = 1;
        resultData.ctime = currentTime();
        resultFragment.addResultItem(resultData);
        speaking.set(false);
    }

    /**
     * The reply time falls back to the current time, and empty text falls back to a generic
     * unknown-speech string. Navigation data (url, devices, scenes) is copied only when the type
     * is "action". Unlike onTtsResult, this speaks every reply while the app is in the foreground.
     */
    private void onSpeechResult(SemanticResult semanticResult) {
        setState(State.result);
        AsrResponse resultData = new AsrResponse();
        resultData.speaker_type = 1;
        resultData.ctime = semanticResult.ctime;
        if (TextUtils.isEmpty(resultData.ctime)) {
            resultData.ctime = currentTime();
        }
        if (!TextUtils.isEmpty(semanticResult.text)) {
            resultData.tts = semanticResult.text;
        } else {
            resultData.tts = ResourceUtil.getString(R.string.asr_suc_unknown_speak);
        }
        if ("action".equals(semanticResult.type)) {
            resultData.action = semanticResult.url;
            resultData.sameDevList = semanticResult.devices;
            resultData.sameSceneList = semanticResult.scenes;
        }
        if (!inBackground) {
            asrEngine.speak(resultData.tts);
        }
        resultFragment.addResultItem(resultData);
        speaking.set(false);
    }

    /**
     * When msgType is 100, msgData must be a SpeechResponse; any other type must carry a String,
     * which is then both the shown and the spoken text. Error code 1107 takes the String branch.
     */
    private void onResultData(int msgType, Object msgData) {
        AsrResponse resultData = new AsrResponse();
        resultData.speaker_type = 1;
        if (msgType != 100) {
            resultData.tts = (String) msgData;
            resultData.ctime = currentTime();
        } else {
            SpeechResponse response = (SpeechResponse) msgData;
            resultData.action = response.result.url;
            resultData.data = response.result.data;
            resultData.sameDevList = response.result.devices;
            resultData.sameSceneList = response.result.scenes;
            // The response context JSON is parsed into a HashMap for the result item.
            resultData.context = JsonUtils.fromJson(response.context, HashMap.class);
            resultData.ctime = response.result.ctime;
            resultData.tts = response.result.text;
            if (TextUtils.isEmpty(resultData.ctime)) {
                resultData.ctime = currentTime();
            }
        }
        if (!inBackground) {
            asrEngine.speak(resultData.tts);
        }
        resultFragment.addResultItem(resultData);
        speaking.set(false);
    }

    /**
     * Shows an error panel for known codes and a generic one otherwise. Every path ends the turn
     * by clearing speaking, either here or inside onResultData.
     */
    private void onEngineError(int type) {
        Logs.error("IFLYEngine", "disposerEngineErr == " + type);
        String strErr;
        String strHint;
        switch (type) {
            // This is the same code NetworkReceiver sends when offline; it is the only one that
            // disables the speak button.
            case 1102:
                strErr = ResourceUtil.getString(R.string.asr_err_network);
                strHint = ResourceUtil.getString(R.string.asr_err_network_hint);
                speakButton.setEnabled(false);
                break;
            case 1106:
                strErr = ResourceUtil.getString(R.string.asr_err_volume_small);
                strHint = ResourceUtil.getString(R.string.asr_err_volume_small_hint);
                break;
            case 1103:
                strErr = ResourceUtil.getString(R.string.asr_err_record);
                strHint = ResourceUtil.getString(R.string.asr_err_record_hint);
                break;
            case 1104:
                strErr = ResourceUtil.getString(R.string.asr_err_time_out);
                strHint = ResourceUtil.getString(R.string.asr_err_time_out_hint);
                break;
            // 1107 is turned into a spoken reply item instead of an error screen, so the fragment
            // and the speaking flag are handled by onResultData.
            case 1107:
                onResultData(1107, ResourceUtil.getString(R.string.asr_suc_unknown_speak));
                return;
            default:
                strErr = ResourceUtil.getString(R.string.asr_err_other);
                strHint = ResourceUtil.getString(R.string.asr_err_other_hint);
                break;
        }
        // The fragment is told to stop waiting for a reply before the turn is cleared.
        showError(strErr, strHint);
        resultFragment.onReplyPending();
        speaking.set(false);
    }

    private String currentTime() {
        return DateUtils.formatDate(new Date());
    }

    public boolean isSpeaking() {
        return speaking.get();
    }

    /**
     * Id 3 carries listening start (1200), stop (1202) and volume (1201, Integer). Id 4 carries
     * partial speech (1300, String), a tts reply (1301, String) and a semantic result (1303). Id 1
     * delivers final results and id 0 delivers error codes. msgData must match the cast used for
     * its pair.
     */
    @Override
    public void onEvent(int id, int msgType, Object msgData) {
        switch (id) {
            case 3:
                if (msgType == 1200) {
                    setListening(true);
                } else if (msgType == 1202) {
                    setListening(false);
                } else if (msgType == 1201) {
                    setVolume((Integer) msgData);
                }
                break;
            case 4:
                if (msgType == 1300) {
                    showTextSpeech((String) msgData);
                } else if (msgType == 1301) {
                    onTtsResult((String) msgData, false);
                } else if (msgType == 1303) {
                    onSpeechResult((SemanticResult) msgData);
                }
                break;
            // listening is cleared directly, so setListening's transition to result does not run
            // here; the handler sets the state itself.
            case 1:
                listening = false;
                onResultData(msgType, msgData);
                break;
            case 0:
                listening = false;
                onEngineError(msgType);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_asr_main_back:
            case R.id.iv_asr_main_close:
                onBackPressed();
                break;
            case R.id.iv_asr_main_speak:
                startSpeaking();
                break;
            case R.id.iv_asr_main_help:
                // Help returns to the guide only between turns.
                if (!speaking.get()) {
                    setState(State.guide);
                } else {
                    showTipToast(R.string.asr_main_bout);
                }
                break;
        }
    }

    /**
     * Full teardown, including asrEngine.destroy(), before leaving. Unregistering the receiver
     * again in onDestroy does nothing because the field is nulled.
     */
    @Override
    public void onBackPressed() {
        volumeHandler.removeCallbacksAndMessages(null);
        asrEngine.removeCallback(this);
        asrEngine.destroy();
        unregisterNetworkReceiver();
        ActivityTracker.getInstance().removeListener(this);
        super.onBackPressed();
    }

    /**
     * Detaches this screen from the engine and the tracker but does not call destroy on the
     * engine.
     */
    @Override
    protected void onDestroy() {
        volumeHandler.removeCallbacksAndMessages(null);
        asrEngine.removeCallback(this);
        unregisterNetworkReceiver();
        ActivityTracker.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Only one permission is requested, so only the first result is checked. On denial the
            // screen stays without a session.
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showTipToast(R.string.asr_no_permission);
            } else {
                showGuide();
            }
        }
    }

    private final static String LOG_TAG = "IFLYEngine";
    private final static int REQUEST_CODE_PERMISSION = 102;
}
