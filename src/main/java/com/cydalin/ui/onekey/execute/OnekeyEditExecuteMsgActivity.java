/*
 * Screen for editing the text of a scene's system push notice (fromType 0) or SMS (fromType 1)
 * action. onCreate reads the mode and action from the Intent, then fills the editor from the
 * matching instruction of the current scene held by SceneManager. The finish button rebuilds that
 * instruction's payload from the typed text, or appends a new one. It then writes the instruction
 * list back into the scene and stores the scene again as current. The length limit and remaining
 * count follow fromType, and editing is blocked for users without permission on the scene.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.UserIdsRequest;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.main.ComponentLocator;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑消息界面
 */

public class OnekeyEditExecuteMsgActivity extends BaseSpotmauActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_editexecutemsg;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private int fromType;//0:系统消息 1:短信

    private String sceneAction;//系统消息为推送动作类型，短信为短信动作类型

    private CustomTitlebar titlebar;

    private TextView hintView;

    private EditText editText;

    private TextView countView;

    private ControlScene scene;

    /**
     * readIntent and loadMessage both use titlebar, hintView, editText and countView, which are
     * assigned in initData, so they must run only after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        loadMessage();
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_editexecutemsg_titlebar);
        titlebar.showTitleAndRight("", ResourceUtil.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // The left button leaves without saving; only the right "finish" button writes the
                // text back into the scene.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveMessage();
                }
            }
        });

        countView = (TextView) findViewById(R.id.tv_editexecutemsg_count);
        hintView = (TextView) findViewById(R.id.tv_editexecutemsg_hint);
        editText = (EditText) findViewById(R.id.et_editexecutemsg_edit);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Runs on every change, including programmatic setText in loadMessage, so the
                // remaining count and the length filter are refreshed whenever fromType has
                // changed.
                updateCountLimit(editable == null ? 0 : editable.length());
            }
        });
        // Without permission the field cannot take focus, so the user can read the text but not
        // type into it.
        if (!canEdit()) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        // A missing extra defaults to SMS mode (1), so the 60-character limit applies.
        fromType = intent.getIntExtra("from_type", 1);
        sceneAction = intent.getStringExtra("scene_msg_action");
        // Shows the full allowance (48 or 60) before any text is loaded.
        updateCountLimit(0);
        updateTitleAndHint();
    }

    private void loadMessage() {
        // With no current scene the editor stays empty; saveMessage then refuses to save for the
        // same reason.
        scene = SceneManager.getInstance().getCurrentScene();
        if (null == scene) {
            return;
        }
        // Instructions are grouped by a condition key: "sendSms" for SMS mode and "sendNotice" for
        // anything else.
        String sceneCondition = 1 == fromType ? "sendSms" : "sendNotice";
        String payload = "{}";
        List<Instruction> sceneList = scene.getInstructionsBy(sceneCondition);
        for (Instruction instruction : sceneList) {
            // Only an instruction whose action equals the action passed in the Intent is used, and
            // its action, not the Intent's from_type, decides the final mode.
            if (sceneAction.equals(instruction.action)) {
                if ("/ctrl/sys/send_notice".equals(instruction.action)) {//如果是系统推送通知类型，则修改fromType
                    payload = instruction.payload;
                    fromType = 0;
                } else if ("/ctrl/sys/send_sms".equals(instruction.action)) {//短信
                    payload = instruction.payload;
                    fromType = 1;
                }
            }
            // payload keeps its value between passes, so after the loop the editor shows the msg
            // of the last matched instruction, or the result of parsing "{}" if none matched.
            UserIdsRequest ids = (UserIdsRequest) JsonUtils.fromJson(payload, new TypeToken<UserIdsRequest>() {
            }.getType());
            editText.setText(null == ids ? "" : ids.msg);
            editText.setSelection(editText.getText().length());
            updateTitleAndHint();
        }
    }

    private void updateTitleAndHint() {
        if (0 == fromType) {// 系统消息
            hintView.setText(ResourceUtil.getString(R.string.onekey_editexecutemsg_system_hint));
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.onekey_editexecutemsg_msg_title));
        } else if (1 == fromType) {// 短信
            hintView.setText(ResourceUtil.getString(R.string.onekey_editexecutemsg_phone_hint));
            titlebar.setTitleTxt(ResourceUtil.getString(R.string.onekey_editexecutemsg_phone_title));
        }
    }

    private void updateCountLimit(int count) {
        if (0 == fromType) {// 系统消息
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});
        } else if (1 == fromType) {// 短信
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        }

        // Shows characters left, e.g. an 11-character SMS gives 60 - 11 = 49; any fromType other
        // than 0 is counted against 60.
        countView.setText(0 == fromType ?
                (48 - count) + "" :
                (60 - count) + "");
    }

    private void saveMessage() {
        // SMS text needs at least 2 characters, while a system notice only has to be non-empty;
        // both checks run before the scene check, so the text error is shown first.
        if (1 == fromType && editText.getText().toString().length() < 2) {
            showError(ResourceUtil.getString(R.string.onekey_editexecutemsg_sms_less_2));
            return;
        }

        if (0 == fromType && StringUtils.isEmpty(editText.getText().toString())) {
            showError(ResourceUtil.getString(R.string.onekey_editexecutemsg_msg_empty));
            return;
        }

        if (null == scene) { //如果当前取缓存为空，提示不能保存，来自些入口异常
            showError(ResourceUtil.getString(R.string.onekey_editexecutemsg_error_scene));
            return;
        }
        String sceneCondition = null;
        if (0 == fromType) {//系统消息
            sceneCondition = "sendNotice";
        } else if (1 == fromType) { //短信
            sceneCondition = "sendSms";
        }
        // When CBox devices exist, the scene is bound to the id of the first one returned;
        // otherwise its cbox id is left as it is.
        List<DeviceBase> cboxlist = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (null != cboxlist && !cboxlist.isEmpty()) {
            scene.setCboxId(cboxlist.get(0).id);
        }

        List<Instruction> sceneList = scene.getInstructionsBy(sceneCondition);
        boolean isUpdate = false;  //是否更新缓存中的短信
        if (null == sceneList) {
            sceneList = new ArrayList<>();
        }
        if (!sceneList.isEmpty()) {
            for (Instruction instruction : sceneList) {
                // Null entries and instructions whose action does not match the current mode are
                // skipped, so only the first matching instruction is rewritten.
                if (instruction == null || (0 == fromType ? !"/ctrl/sys/send_notice".equals(instruction.action)
                        : !"/ctrl/sys/send_sms".equals(instruction.action))) {
                    continue;
                }
                UserIdsRequest ids = new UserIdsRequest();
                List<Integer> users = new ArrayList<>();
                // The single user id is -1 for a system notice and 0 for an SMS; msg carries the
                // typed text.
                users.add(0 == fromType ? -1 : 0);
                ids.user_ids = users;
                ids.msg = editText.getText().toString();
                instruction.payload = null == ids ? "{}" : ids.toJson();
                // dev_id is set to the condition key ("sendNotice" or "sendSms"), not to a device
                // id.
                instruction.dev_id = sceneCondition;
                isUpdate = true;
                break;
            }
            if (isUpdate) {
                // The list was changed in place, so it is written back under the same key and the
                // scene is stored as current again before leaving.
                scene.updateInstructions(sceneCondition, sceneList);
                SceneManager.getInstance().setCurrentScene(scene);
                finish();
                return;
            }
        }
        // Reached when the list is empty or has no instruction for this mode: a new instruction of
        // type 3 with the mode's action is appended to the existing ones.
        Instruction sceneInstruction = new Instruction();
        UserIdsRequest ids = new UserIdsRequest();
        List<Integer> users = new ArrayList<>();
        users.add(0 == fromType ? -1 : 0);
        ids.user_ids = users;
        ids.msg = editText.getText().toString();
        sceneInstruction.payload = null == ids ? "{}" : ids.toJson();
        sceneInstruction.dev_id = sceneCondition;
        sceneInstruction.action = 0 == fromType ? "/ctrl/sys/send_notice" : "/ctrl/sys/send_sms";
        sceneInstruction.type = 3;
        sceneList.add(sceneInstruction);
        scene.updateInstructions(sceneCondition, sceneList);
        SceneManager.getInstance().setCurrentScene(scene);
        finish();
    }

    /**
     * 判断权限
     */
    private boolean canEdit() {
        // Permission is checked against the scene cached in SceneManager, not the scene field,
        // because initData runs before loadMessage assigns that field.
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        if (null == scene) {
            return FamilyManager.isFamilyHead();
        }
        // Access is granted to the family head, or, for a scene with a negative id, to any user
        // who manages a zone, or to the manager of the zone the scene belongs to.
        return FamilyManager.isFamilyHead()
                || (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone())
                || ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
