/*
 * Lets the user set how far a curtain should close, either by dragging a progress bar or by typing
 * into a custom input with its own keypad. The stored and sent value is the complement of the bar,
 * 100 minus progress. The arguments carry either an IntelligentBean, whose condition list gets a
 * single close_per entry on every change, or just a device ID; initDevice resolves which one
 * applies and closes the activity if the device is not a Curtain. The saved value is restored
 * after the first layout pass, and getCurtainPercent exposes the current value.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CloseReqPayload;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.device.view.CurtainEditTextView;
import com.cydalin.ui.device.view.CurtainKeyboardView;
import com.cydalin.ui.device.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 幕布触发器，通用
 */
public class OneKeyCurtainFragment extends BaseFragment {
    private ProgressView progressView;
    private CurtainEditTextView valueInput;
    private CurtainKeyboardView keyboardView;
    private IntelligentBean bean;
    private String deviceId;


    /**
     * Used when there is no bean; the value can then only be read back through getCurtainPercent,
     * since saveCndBean needs a bean to store anything.
     */
    public static OneKeyCurtainFragment newInstanceByDeviceId(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        OneKeyCurtainFragment fragment = new OneKeyCurtainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used to edit an existing condition; the bean's dev_id takes precedence over any deviceId
     * argument in initDevice.
     */
    public static OneKeyCurtainFragment newInstanceByBean(IntelligentBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("intelligent_bean", bean);

        OneKeyCurtainFragment fragment = new OneKeyCurtainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onekey_addcurtain, container, false);
        // Views are wired here, before initDevice runs in onActivityCreated, so bean and deviceId
        // are still unset at this point.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initDevice();
    }

    /**
     * A bean in the arguments wins over the deviceId argument. If DeviceCenter does not return a
     * Curtain for the resolved ID, the hosting activity is closed.
     */
    private void initDevice() {
        String deviceIdFromIntent = "";
        if (getArguments() != null) {
            bean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
            deviceIdFromIntent = getArguments().getString("deviceId");
        }
        if (bean == null) {
            deviceId = deviceIdFromIntent;
        } else {
            deviceId = bean.dev_id;
        }
        if (!(DeviceCenter.getInstance().getDevice(deviceId) instanceof Curtain) && getActivity() != null) {
            getActivity().finish();
        }
    }

    private void initViews(View view) {
        progressView = (ProgressView) view.findViewById(R.id.sb_addcurtain_seekbar);
        progressView.setOnProgressChangedListener(new ProgressView.ProgressListener() {
            @Override
            public void onProgressReleased(int progress) {
                Logs.debug("OneKeyTrigglerCurtain", "progress:" + progress);
                saveCndBean(100 - progress);
                showValue(progress);
            }

            @Override
            public void onProgressChanged(int progress) {
                saveCndBean(100 - progress);
                showValue(progress);
            }
        });
        // Restoring waits for the first layout pass and then removes its own listener, so it runs
        // only once and later layouts cannot overwrite what the user has set.
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                restoreProgress();
                progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        valueInput = (CurtainEditTextView) view.findViewById(R.id.tv_addcurtain_inputvalue);
        valueInput.setOnInputBoxClickListener(new CurtainEditTextView.ClickListener() {

            @Override
            public void onClick() {
                // A tap while the keypad is already showing changes nothing.
                if (keyboardView.getVisibility() == View.VISIBLE) {
                    return;
                }
                keyboardView.setVisibility(View.VISIBLE);
                valueInput.setCursorVisible(true);
            }
        });
        keyboardView = (CurtainKeyboardView) view.findViewById(R.id.kb_addcurtain_kb);
        keyboardView.setOnInputChangeListener(new CurtainKeyboardView.KeyListener() {
            @Override
            public void onKeyPressed(int type, String value) {
                // Type 3 edits the text: "del" removes the last character, "cancel" only hides the
                // keypad, and any other value is appended.
                if (type == 3) {
                    if ("del".equals(value)) {
                        valueInput.deleteLastChar();
                    } else if ("cancel".equals(value)) {
                        keyboardView.setVisibility(View.GONE);
                    } else {
                        valueInput.insertValue(value);
                    }
                } else {
                    // Every other type closes the keypad and hides the cursor. Type 2 moves the
                    // bar to the typed value; any other type discards the typed text by showing
                    // the bar's current progress again.
                    if (type == 2) {
                        syncProgressFromValue();
                    } else {
                        showValue(progressView.getSeekBar().getProgress());
                    }
                    keyboardView.setVisibility(View.GONE);
                    valueInput.setCursorVisible(false);
                }
            }
        });
        valueInput.setWindow(getActivity().getWindow());
        // The input shows 0 until restoreProgress or a bar movement sets a value.
        valueInput.setValue("0");
    }

    private void showValue(int progress) {
        // Shows the bar's own progress, not the stored complement.
        valueInput.setValue(progress + "");
    }

    private void syncProgressFromValue() {
        int value = valueInput.getValue();
        progressView.setProgress(value);
    }

    // 读取之前设置的进度
    private void restoreProgress() {
        // With a bean, the first condition's val is the close amount, so val 30 restores progress
        // 70; a null condition list leaves the bar unchanged.
        if (bean != null) {
            ArrayList<CndBean> cndList = bean.getCndList();
            if (cndList == null) {
                return;
            }
            if (!cndList.isEmpty()) {
                CndBean cndBean = cndList.get(0);
                if (cndBean != null) {
                    // 注意，幕布发送出去中, 数值=100-percent
                    setProgress(100 - (int) cndBean.val);
                }
            } else {
                // 默认数值为100， 注意幕布发送出去中, 数值=100-percent
                cndList.add(new CndBean("close_per", 1, 100));
                // Progress 0 matches the default close_per of 100 added just before it.
                setProgress(0);
            }
        } else {
            // Without a bean, the device's instructions in the current scene are searched for the
            // first one whose action is the closing path with a leading slash.
            ControlScene currentScene = SceneManager.getInstance().getCurrentScene();
            if (currentScene != null) {
                List<Instruction> instructions = currentScene.getInstructionsBy(deviceId);
                Instruction instruction = null;
                if (instructions != null && !instructions.isEmpty()) {
                    for (Instruction i : instructions) {
                        if (i != null && ("/" + CoapPath.REQ_CTRL_CLOSING.getPath()).equals(i.action)) {
                            instruction = i;
                            break;
                        }
                    }
                    if (instruction != null) {
                        String payload = instruction.payload;
                        // The payload's percent is inverted in the same way, so 20 gives progress
                        // 80. A null parse result sets the bar to 0, while a missing instruction
                        // leaves it unchanged.
                        CloseReqPayload payload1 = (CloseReqPayload) new CloseReqPayload(0).fromJson(payload);
                        if (payload1 != null) {
                            // 注意幕布发送出去中, 数值=100-percent
                            setProgress(100 - payload1.percent);
                        } else {
                            setProgress(0);
                        }
                    }
                }
            }
        }
    }

    private void setProgress(int percent) {
        progressView.setProgress(percent);
    }

    private void saveCndBean(int progress) {
        if (bean != null) {
            // Clearing before adding leaves the bean with exactly one close_per entry; without a
            // bean nothing is stored.
            bean.clearCndBean();
            bean.addCndBean(new CndBean("close_per", 1, progress)); // 注意幕布发送出去中, 数值=100-percent
        }
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Reads the bar directly, so it works with or without a bean; for example, progress 70 returns
     * 30.
     */
    public int getCurtainPercent(){
        // 注意幕布发送出去中, 数值=100-percent
        return 100 - progressView.getProgress();
    }

}
