/*
 * Incoming ring screen for a device call. On view creation it reads the device id and an image
 * cloud path from the host MdbCallActivity's intent, restarts the alarm ring, animates dots in the
 * hint text and queues a 60 second timeout. The caller name comes from FamilyManager when the
 * device is in the current home; otherwise it comes from an asynchronous home lookup that answers
 * through onResultCallback and reaches the view via the handler. Answering may first request
 * microphone permission, then opens the device detail screen or a warning dialog screen with the
 * chosen voice pitch. All timed work runs on one CallHandler, cleared in onDestroy.
 */
package com.cydalin.ui.mdb.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.audio.AlarmRingHelper;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.common.view.ViewAnimationHelper;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.activity.WarningMessageDialogActivity;
import com.cydalin.ui.BaseSpotmauActivity.PermissionCallback;
import com.cydalin.ui.support.ScreenUtils;

import java.lang.ref.WeakReference;

public class MdbCalledFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

    private static final String TAG = "MdbCalledFragment";

    /**
     * Host activity, cast in onAttach. The ring helper, intent, permission request and finishing
     * all go through it.
     */
    private MdbCallActivity callActivity;
    private TextView nameView;
    private TextView hintView;
    private View callImageLayout;
    private ImageView headPortrait;
    private Button refuseButton;
    private Button answerButton;
    private RadioGroup pitchTypeGroup;

    private View loadingLayout;
    private ImageView loadingIcon;

    /**
     * Voice pitch code from 0 to 3. readIntentArgs loads it from the device, the radio group
     * changes it, and answerCall passes it on to the call target.
     */
    private int pitchType = 0;
    private String deviceId;
    /**
     * Cloud path for the head image, taken from the intent. When it is empty or absent, the
     * signed-URL request is skipped.
     */
    private String imgCloudUrl;

    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.video_background)
            .skipMemoryCache(true) // 不要二级缓存
            .cacheOnDisk(false) // 使ImageLoader不要从ROM缓存读取图片
            .build();

    /**
     * Created with the fragment, so messages can be queued before the view exists. onDestroy
     * clears every pending message and runnable on it, including image retries.
     */
    private CallHandler handler = new CallHandler(this);

    @Override
    public void onResultCallback(int respCode, Object data) {
        // Casts data to FamilyInfo. A null result passes through and onFamilyResult ignores it.
        FamilyInfo familyInfo = (FamilyInfo) data;
        onFamilyResult(respCode, familyInfo);
    }

    /**
     * Called from CallHandler for each dot step, so initViews must have run before the first
     * MSG_DOT_DELAY arrives.
     */
    public void setHintText(String text) {
        hintView.setText(text);
    }

    public void setNameText(String text) {
        nameView.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set callActivity. The cast requires the host to be an
        // MdbCallActivity.
        callActivity = (MdbCallActivity) getActivity();
        Logs.debug(TAG, "onAttach: context...");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callActivity = (MdbCallActivity) getActivity();
        Logs.debug(TAG, "onAttach: activity... ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cateye_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: readIntentArgs sets deviceId and pitchType, which initViews then uses to
        // check the pitch tab, resolve the name and sign the image URL.
        readIntentArgs();
        initViews(view);
        // Stopping before starting resets any ring the shared helper is already playing, so only
        // this call's ring runs.
        AlarmRingHelper.getInstance(callActivity).stopRinging();
        AlarmRingHelper.getInstance(callActivity).startRinging(true);
        startHintAnim();
        // After FIXED_INIT_DELAY (60000 ms), the handler stops the ring and the dots. It finishes
        // the activity only when the device core connection reports connected.
        handler.sendEmptyMessageDelayed(Constants.MSG_FINISH_ACTIVITY, Constants.FIXED_INIT_DELAY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmRingHelper.getInstance(callActivity).stopRinging();
        // Passing null removes every message and runnable, which stops the dot loop, the timeout
        // and any pending image retry, so none of them touches the destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_cateye_home_name);
        hintView = (TextView) view.findViewById(R.id.tv_cateye_answer_hint_spot);

        callImageLayout = view.findViewById(R.id.rl_call_img);
        headPortrait = (ImageView) view.findViewById(R.id.iv_cateye_call_head_portrait);

        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingIcon = (ImageView) loadingLayout.findViewById(R.id.imv_loading_icon);

        refuseButton = (Button) view.findViewById(R.id.iv_cateye_call_refuse);
        answerButton = (Button) view.findViewById(R.id.iv_cateye_call_answer);

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);

        callImageLayout.getLayoutParams().height = getCallImageHeight();

        pitchTypeGroup = (RadioGroup) view.findViewById(R.id.rg_pitch_type);
        // The change listener is set only after this initial check, so restoring the stored pitch
        // does not pass through the mapping below.
        checkPitchTab(pitchType);

        pitchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int type = 0;

                // Tab ids map to pitch codes out of order: tab 2 gives 2, tab 3 gives 1, tab 4
                // gives 3, and tab 1 or anything else gives 0. checkPitchTab holds the reverse
                // mapping, and the two must stay in step.
                switch (checkedId) {
                    case R.id.btn_voice_tab_2:
                        type = 2;
                        break;
                    case R.id.btn_voice_tab_3:
                        type = 1;
                        break;
                    case R.id.btn_voice_tab_4:
                        type = 3;
                        break;
                    default:
                        break;
                }

                pitchType = type;
            }
        });

        //设置姓名
        if ((FamilyServiceHolder.getService().isInHome(deviceId))) {
            // For a device in the current home, the name is cut to 10 characters plus "...". For
            // example, a 12 character name shows its first 10 characters and the ellipsis; an
            // empty name leaves the view unchanged.
            String familyName = FamilyManager.getName();
            if (!TextUtils.isEmpty(familyName)) {
                if (familyName.length() > 10) {
                    nameView.setText(familyName.substring(0, 10) + "...");
                } else {
                    nameView.setText(familyName);
                }
            }
        } else {
            // Other devices get their name later: onResultCallback passes the home found for the
            // device to onFamilyResult, which posts MSG_SET_FAMILY_NAME.
            FamilyServiceHolder.getService().getHomeInfo("get_Family_by_dev", deviceId, this);
        }
        // The cloud path is first exchanged for a signed URL. The image load starts only when that
        // request returns HTTP_OK (200); any other code starts no load.
        if (!TextUtils.isEmpty(imgCloudUrl)) {
            VisitorCloudManager.getSignUrl(imgCloudUrl, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object data) {
                    handleSignUrl(code, (String)data);
                }

                public void handleSignUrl(int code, String url) {
                    if (Constants.HTTP_OK == code) {
                        loadImage(url);
                    }
                }
            }) ;
        }
    }

    /**
     * Reverse of the listener mapping above. Unknown codes select tab 1, matching code 0.
     */
    private void checkPitchTab(int pitchType) {
        switch (pitchType) {
            case 2:
                pitchTypeGroup.check(R.id.btn_voice_tab_2);
                break;
            case 1:
                pitchTypeGroup.check(R.id.btn_voice_tab_3);
                break;
            case 3:
                pitchTypeGroup.check(R.id.btn_voice_tab_4);
                break;
            default:
                pitchTypeGroup.check(R.id.btn_voice_tab_1);
                break;
        }
    }

    /**
     * 16:9 box as wide as the screen, using integer division. For example, 1080 px wide gives 1080
     * * 9 / 16 = 607 px high.
     */
    private int getCallImageHeight() {
        return (ScreenUtils.getScreenWidth()) * 9 / 16;
    }

    /**
     * When no device exists for the id, or it is not a BaseIPC, the activity is finished, but
     * onViewCreated still goes on to initViews. The stored pitch is looked up by the stored user
     * id turned into a string.
     */
    private void readIntentArgs() {
        Intent intent = callActivity.getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            imgCloudUrl = intent.getStringExtra("imgCloudUrl");
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device instanceof BaseIPC) {
                pitchType = ((BaseIPC) device).getPitchValue(UserManager.getInstance().getStoredUid() + "");
            } else {
                getActivity().finish();
            }
        }
    }

    private void startHintAnim() {
        Logs.debug(TAG, "initHintAnim ...");
        // The first dot step runs after 10 ms; each MSG_DOT_DELAY then reschedules itself until it
        // is removed.
        handler.sendEmptyMessageDelayed(Constants.MSG_DOT_DELAY, Constants.HINT_ANIM_START_DELAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cateye_call_answer: // 回答
                answerCall(pitchType);
                break;
            case R.id.iv_cateye_call_refuse: // 拒绝
                AlarmRingHelper.getInstance(callActivity).stopRinging();
                // Both pending messages are removed, so neither the timeout nor the dot loop runs
                // after finish.
                handler.removeMessages(Constants.MSG_FINISH_ACTIVITY);
                handler.removeMessages(Constants.MSG_DOT_DELAY);
                callActivity.finish();

                // 上传点击事件
                UsageLogger.uploadBehaviorEvent("m-ring", "m-ring-received", "m-ring-no", 1, deviceId);
                break;
            default:
                break;
        }
    }

    private void answerCall(final int pitchType) {
        // The runtime permission check applies only from Android 6.0 (M) onward. The answer event
        // below is uploaded at once, whether or not permission is granted later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(callActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    openCallTarget(pitchType);
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    ToastUtils.showShort(getActivity(), R.string.ipc_tip_record_audio_permission);
                }
            };
            // Request code 1. On denial only a toast is shown and the ring keeps playing until the
            // timeout or a refuse tap.
            callActivity.requestPermission(1, new String[]{Manifest.permission.RECORD_AUDIO}, callback);

        } else {
            openCallTarget(pitchType);
        }

        // 上传点击事件
        UsageLogger.uploadBehaviorEvent("m-ring", "m-ring-received", "m-ring-yes", 1, deviceId);
    }

    /**
     * In-home devices finish this activity and open the device detail screen in ring-call mode.
     * Other devices open WarningMessageDialogActivity with the device id, dialog texts and the
     * pitch under "talk_voice". In both cases the ring, the timeout and the dots are then stopped.
     */
    private void openCallTarget(int pitchType) {
        if ((FamilyServiceHolder.getService().isInHome(deviceId))) {
            callActivity.finish();
            Intent intent = DeviceDetailActivity.createRingCallIntentWithVoice(callActivity, deviceId, pitchType);
            callActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(callActivity, WarningMessageDialogActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("key_msg_title", callActivity.getResources().getString(R.string.common_dialog_title));
            intent.putExtra("key_msg_text", callActivity.getResources().getString(R.string.dialog_call_hint));
            intent.putExtra("eventState", 0);
            intent.putExtra("left_btn_name", callActivity.getResources().getString(R.string.btn_cancle));
            intent.putExtra("right_btn_name", callActivity.getResources().getString(R.string.btn_ok));
            intent.putExtra("talk_voice", pitchType);
            // Started from the fragment, and callActivity is not finished on this branch.
            startActivity(intent);
        }

        AlarmRingHelper.getInstance(callActivity).stopRinging();
        handler.removeMessages(Constants.MSG_FINISH_ACTIVITY);
        handler.removeMessages(Constants.MSG_DOT_DELAY);
    }

    /**
     * Shows the spinner, then loads the URL into headPortrait. On success the spinner hides. On
     * error the same URL is loaded again after 500 ms, for as long as the fragment stays added,
     * with no retry limit. The retries run on the handler, so onDestroy cancels them.
     */
    public void loadImage(final String url) {
        Logs.debug(TAG, "showImg: imageUrl=" + url);
        showLoading();
        ImageLoader.showWithListener(this, url, headPortrait, imageOptions, new ImageLoadCallback<Drawable>(){
            @Override
            public void onResult(Object target, Drawable data) {
                // isAdded keeps callbacks that arrive after the fragment has left its activity
                // from touching views or queuing retries.
                if (isAdded()) {
                    hideLoading();
                }
            }

            @Override
            public void onError(Object target, Throwable error, String message) {
                if (isAdded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadImage(url);
                        }
                    }, Constants.FIXED_RETRY_DELAY);
                }
            }
        });
    }

    /**
     * Keeps retries from restarting the spinner animation while it is already showing; hideLoading
     * resets it.
     */
    private boolean loading = false;
    private void showLoading() {
        if(!loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            ViewAnimationHelper.startAnimation(loadingIcon, R.anim.anim_loading);
            loading = true;
        }
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        loading = false;
    }

    /**
     * Matches the returned home against listFamilies by id and posts the name of each match to the
     * handler. The handler sets the name only if it is non-empty.
     */
    public void onFamilyResult(int respCode, FamilyInfo familyInfo) {
        if (familyInfo != null) {
            for (FamilyInfo info : FamilyServiceHolder.getService().listFamilies()) {
                if (familyInfo.id == info.id) {
                    Message message = handler.obtainMessage();
                    message.what = Constants.MSG_SET_FAMILY_NAME;
                    message.obj = info.name;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Static, and holds the fragment only through a weak reference, so queued messages do not keep
     * the fragment alive. Each message is dropped once the fragment has been collected.
     */
    private static class CallHandler extends Handler{
        private WeakReference<MdbCalledFragment> fragmentRef;
        /**
         * Counts dot steps; the count modulo 4 picks 0 to 3 dots. For example, steps 0, 1, 2, 3, 4
         * show "", ".", "..", "...", "".
         */
        private int pendingDots = 0;

        public CallHandler(MdbCalledFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MdbCalledFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case Constants.MSG_FINISH_ACTIVITY:
                    Logs.debug(TAG, "handleMessage: finish ...");
                    // On timeout the ring and dots always stop. If the device core connection is
                    // not connected, the activity stays open and silent.
                    AlarmRingHelper.getInstance(fragment.getActivity()).stopRinging();
                    removeMessages(Constants.MSG_DOT_DELAY);

                    boolean isServiceReady = ComponentHub.getComponent(DeviceCoreApi.class)
                            .getGpbApi().isConnected();
                    if (isServiceReady) {
                        // 不再处理振铃
                        fragment.getActivity().finish();
                    }
                    break;
                case Constants.MSG_DOT_DELAY:
                    switch (pendingDots % 4) {
                        case 0:
                            fragment.setHintText("");
                            break;
                        case 1:
                            fragment.setHintText(".");
                            break;
                        case 2:
                            fragment.setHintText("..");
                            break;
                        case 3:
                            fragment.setHintText("...");
                            break;
                        default:
                            break;
                    }
                    pendingDots++;
                    // Reschedules every DOT_DELAY (300 ms), so a full four-state cycle takes 1.2
                    // s.
                    sendEmptyMessageDelayed(Constants.MSG_DOT_DELAY, Constants.DOT_DELAY);
                    break;
                case Constants.MSG_SET_FAMILY_NAME:
                    String familyName = (String) msg.obj;
                    if (!TextUtils.isEmpty(familyName)) {
                        fragment.setNameText(familyName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static class Constants {

        /**
         * Result code from getSignUrl that counts as success.
         */
        public static final int HTTP_OK = 200;

        // Fixed Interval for init
        public static final int FIXED_INIT_DELAY = 60 * 1000;

        // Fixed Interval for retry
        public static final int FIXED_RETRY_DELAY = 500;

        // Message to finish activity
        public static final int MSG_FINISH_ACTIVITY = 1;

        // Message for loading dot animation
        public static final int MSG_DOT_DELAY = 2;

        // Message to set home name
        public static final int MSG_SET_FAMILY_NAME = 3;

        /**
         * Milliseconds between dot animation steps.
         */
        public static final int DOT_DELAY = 300;

        // Delay before the first dot animation step
        public static final int HINT_ANIM_START_DELAY = 10;

    }
}
