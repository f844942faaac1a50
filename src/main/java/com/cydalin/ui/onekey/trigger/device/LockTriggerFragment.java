/*
 * Lets the user pick one door-lock event as a scene's trigger and writes that choice into the
 * IntelligentBean passed as an argument. onViewCreated first resolves the bean and the DoorLock it
 * names through loadBean, then setupViews builds one checkable row per trigger label. It
 * pre-checks the row matching a stored condition and restores the user or privilege stored with
 * it. Each row click keeps at most one row checked and rebuilds the bean's conditions through
 * applyTriggerSelection. The optional user row after the second trigger row opens a picker whose
 * result updates userId, privilegeId and userName, then rebuilds the condition for that second
 * row.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class LockTriggerFragment extends BaseFragment {
    /**
     * The scene being edited; applyTriggerSelection clears and refills its condition list on every
     * change.
     */
    private IntelligentBean intelligentBean;
    /**
     * Row for choosing a specific user; stays null unless it was added after the second trigger
     * row.
     */
    private SettingItemView userSelectItem;
    /**
     * Trigger rows in display order; index 1 is the row the user picker belongs to.
     */
    private ArrayList<SettingItemView> settingItems;
    /**
     * Starts as the signed-in user's id; a stored privilege_id resets it to 0, so
     * applyTriggerSelection falls through to privilegeId.
     */
    private int userId;
    private String userName;
    private String triggerTag;
    private DoorLock doorLock;
    /**
     * Lock privilege id, written to the condition only when userId is not positive.
     */
    private int privilegeId;

    /**
     * Stores the bean under "intelligent_bean", the key loadBean reads back once the view exists.
     */
    public static LockTriggerFragment newInstance(IntelligentBean intelligentBean) {
        Bundle arg = new Bundle();
        arg.putSerializable("intelligent_bean", intelligentBean);

        LockTriggerFragment fragment = new LockTriggerFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onekey_addlock, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // No rows are built without a bean and a DoorLock; loadBean finishes the activity for a
        // missing bean or a non-lock device, while with no arguments at all the view is just left
        // empty.
        if (!loadBean()) return;

        setupViews(view);
    }

    private boolean loadBean() {
        if (getArguments() == null) {
            return false;
        }

        // 查看是否已经有配置的参数
        intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");

        if (intelligentBean == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }

        // The device is looked up by the bean's dev_id; a null result also fails the instanceof
        // check and ends the screen.
        DeviceBase device = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
        if (!(device instanceof DoorLock)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }

        doorLock = (DoorLock) device;
        return true;
    }

    private void setupViews(View view) {
        // These defaults point the trigger at the signed-in user; stored conditions below may
        // override them.
        UserSession session = ComponentHub.getComponent(UserSession.class);
        userId = session.getUserId();
        userName = getUserDisplayName(session.getUserInfo());

        // Row titles come from this list and are later passed back to
        // SceneTrigger.getSceneTrigger, so a title must match a label exactly to be found again.
        triggerTag = SceneTrigger.getTriggerTag(doorLock);
        ArrayList<String> triggerList = SceneTrigger.getTriggerStatusList(doorLock.category, triggerTag);
        // Because supportsUserSelect always returns true, the second label is dropped only when
        // isModel2005Or2006 is true.
        if (!supportsUserSelect() || doorLock.isModel2005Or2006()) {
            triggerList.remove(1);
        }

        // Ends up holding the label of the last stored condition that maps to a SceneTrigger; the
        // row with that label starts checked.
        String registerUserName = null;
        ArrayList<CndBean> cndBeans = intelligentBean.getCndList();
        if (cndBeans != null && !cndBeans.isEmpty()) {
            for (CndBean cndBean : cndBeans) {
                if (cndBean == null) {
                    continue;
                }
                SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(doorLock.category, triggerTag, String.valueOf(cndBean.key), cndBean.cmp, cndBean.val);
                if (sceneTrigger == null) continue;
                registerUserName = sceneTrigger.getTriggerStatus();
                // Subjoin values are read only when the stored condition equals the second label;
                // e.g. user_id=12 followed by privilege_id=3 leaves userId 0 and privilegeId 3,
                // since later entries win.
                if (triggerList.get(1).equals(registerUserName) && cndBean.subjoin != null && !cndBean.subjoin.isEmpty() ) {
                    for (SceneSubjoinBeanForV5 s : cndBean.subjoin) {
                        // Non-positive ids are ignored, and a value that is not an integer makes
                        // parseInt throw.
                        if ("user_id".equals(s.key) && Integer.parseInt(s.value) > 0) {
                            userId = Integer.parseInt(s.value);
                        }
                        if ("privilege_id".equals(s.key) && Integer.parseInt(s.value) > 0) {
                            privilegeId = Integer.parseInt(s.value);
                            userId = 0;
                        }
                        if ("__USER_NAME__".equals(s.key)) {
                            userName = s.value;
                        }
                    }
                }
            }
        }

        // Rows come from a separate layout and are appended to the root view in list order.
        settingItems = new ArrayList<>(triggerList.size());
        for (int i = 0; i < triggerList.size(); i++) {
            SettingItemView item = (SettingItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_trgger_lock_select_item, (ViewGroup) view, false);
            item.getTitleTextView().setText(triggerList.get(i));
            settingItems.add(item);
            // The first row has no divider and gets an extra top margin; the cast requires the
            // root to produce LinearLayout.LayoutParams.
            if (i == 0) {
                item.setItemLine(false);
                ((LinearLayout.LayoutParams) item.getLayoutParams()).topMargin = ResourceUtil.getDimensionPixelSize(R.dimen.public_list_padding_top);
            }
            if (triggerList.get(i).equals(registerUserName)) {
                item.setCheck(true);
            }

            // A click toggles this row and unchecks every other, so at most one trigger stays
            // checked; the bean is rebuilt on every click, and the user row is enabled only while
            // the second row is checked.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemView settingItem = (SettingItemView) v;
                    settingItem.setCheck(!settingItem.getCheck());
                    for (SettingItemView settingItemView : settingItems) {
                        if (settingItemView.equals(v))continue;
                        settingItemView.setCheck(false);
                    }
                    applyTriggerSelection(settingItem);

                    if (userSelectItem != null) {
                        userSelectItem.setItemEnabled(settingItems.get(1).getCheck());
                    }
                }
            });

            ((ViewGroup) view).addView(item);

            // The user row goes right after the second trigger row, only when isDoorLockBusy is
            // true, and starts enabled only if that row is already checked.
            if (i == 1 && supportsUserSelect() && isDoorLockBusy() ) {
                // 加入指定用户选项
                userSelectItem = (SettingItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_trgger_lock_normal_item, (ViewGroup) view, false);
                userSelectItem.getTitleTextView().setText(ResourceUtil.getString(R.string.onekey_addtrigger_lock_select_hint));
                userSelectItem.getContentTextView().setText(userName);
                userSelectItem.setItemEnabled(item.getCheck());
                userSelectItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserSelector();
                    }
                });
                ((ViewGroup) view).addView(userSelectItem);
            }
        }

        // 加一个脚
        if (doorLock instanceof DoorLockV4 ) {
            ((ViewGroup) view).addView(LayoutInflater.from(getActivity()).inflate(R.layout.view_scene_condition_foot, (ViewGroup) view, false));
        }
    }

    /**
     * True exactly when isModel2005Or2006 is false; decides whether the user row is added.
     */
    private boolean isDoorLockBusy() {
        return !doorLock.isModel2005Or2006();
    }

    /**
     * Always true, so it never blocks the user row nor keeps the second label.
     */
    private boolean supportsUserSelect() {
        return true;
    }

    /**
     * Sends the current privilege id, user id and device id to the picker; its reply returns
     * through onActivityResult under request code 1011.
     */
    private void openUserSelector() {
        Intent intent = new Intent(getActivity(), OnekeySelectLockUserActivity.class);
        intent.putExtra("dlock_cur_privil_id", this.privilegeId);
        intent.putExtra("userId", userId);
        intent.putExtra("deviceId", doorLock.id);
        startActivityForResult(intent, 1011);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or missing data the old selection is kept, yet the user row text and the
        // second row's condition are still refreshed.
        switch (requestCode) {
            case 1011:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Missing extras read as 0 or null; with both ids 0 no id subjoin is written.
                    userId = data.getIntExtra("userId", 0);
                    privilegeId = data.getIntExtra("dlock_cur_privil_id", 0);
                    userName = data.getStringExtra("nickname");
                }
                userSelectItem.getContentTextView().setText(userName);
                applyTriggerSelection(settingItems.get(1));
                break;
        }
    }

    private void applyTriggerSelection(SettingItemView itemView) {
        // Conditions are cleared first, so an unchecked row or an unknown title leaves the bean
        // with none, and a checked one leaves exactly one.
        intelligentBean.clearCndBean();
        if (itemView.getCheck()) {
            SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(doorLock.category, triggerTag, itemView.getTitleTextView().getText().toString());
            if (sceneTrigger == null) {
                return;
            }
            // 应用场景
            switch (sceneTrigger){
                case LOCK_W400_2:
                case LOCK_W200_2:
                case LOCK_LOS15_2:
                case LOCK_LOS20_2:
                case LOCK_E700_2:
                case LOCK_X200_2: {
                    // These triggers carry user_id when userId > 0, otherwise privilege_id when
                    // privilegeId > 0, never both; e.g. userId 0, privilegeId 3, name "X" gives
                    // privilege_id==3 and __USER_NAME__!=X.
                    ArrayList<SceneSubjoinBeanForV5> subjoin = new ArrayList<>(2);
                    if (userId > 0) {
                        subjoin.add(new SceneSubjoinBeanForV5("user_id", userId + "", "=="));
                    } else if (privilegeId > 0) {
                        subjoin.add(new SceneSubjoinBeanForV5("privilege_id", privilegeId + "", "=="));
                    }
                    if (!TextUtils.isEmpty(userName)) {
                        subjoin.add(new SceneSubjoinBeanForV5("__USER_NAME__", userName, "!="));
                    }
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), subjoin);
                    break;
                }
                default: {
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue());
                    break;
                }
            }
        }
    }

    /**
     * Returns the name plus a formatted phone suffix, or an email suffix if there is no phone;
     * without a name it returns the phone, else the email, else null.
     */
    private String getUserDisplayName(UserInfo userInfo) {
        String userName = null;
        if (!TextUtils.isEmpty(userInfo.name)) {
            userName = userInfo.name;
            if (!TextUtils.isEmpty(userInfo.phone)) {
                userName += ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, userInfo.phone);
            } else if (!TextUtils.isEmpty(userInfo.email)) {
                userName += ResourceUtil.formatString(R.string.onekey_edit_nickname_replenish, userInfo.email);
            }
        } else if (!TextUtils.isEmpty(userInfo.phone)) {
            userName = userInfo.phone;
        } else if (!TextUtils.isEmpty(userInfo.email)) {
            userName = userInfo.email;
        }
        return userName;
    }
}
