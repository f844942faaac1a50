/*
 * Lets the user choose one MdbDevice trigger for a scene and stores it as the single condition of
 * the IntelligentBean passed as an argument. onViewCreated calls loadDevice to resolve the bean
 * and device and to default the face and live users to the signed-in user. bindViews then wires
 * nine fixed rows to onClick, and initTriggerTitles labels them and replays stored conditions
 * through parseTrigger and applyTriggerState. onClick behaves like a radio group and rebuilds the
 * bean through applyCondition. The two picker rows launch a member picker whose result, under
 * request code 1011 or 1012, updates the face or live user; the device's CoAP version picks plain
 * or _V4 triggers.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.support.SceneTriggerChecker;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class MdbTriggerFragment extends BaseFragment implements View.OnClickListener {
    private SettingItemView ringItem;// 被有人按门铃
    private SettingItemView peopleItem;// 发现有人出现
    private SettingItemView familyItem;// 家庭成员出现
    private SettingItemView familySelectItem;
    private SettingItemView liveItem;// 指定用户活体验证
    private SettingItemView liveSelectItem;
    private SettingItemView strangerItem;// 未知人脸出现
    private SettingItemView detachItem;// 摄像头被挑脱
    private SettingItemView hoverItem;// 门前徘徊
    private IntelligentBean intelligentBean;
    /**
     * Member the family trigger matches, written as face_user_id; defaults to the signed-in user.
     */
    private int faceUserId;
    private String faceUserName;
    /**
     * User for the live-check trigger, written as user_id; the stranger trigger also requires it
     * to be at least 1.
     */
    private int userId;
    private String liveUserName;
    /**
     * Looked up by dev_id; its getCoapVer chooses between the plain and _V4 trigger variants.
     */
    private DeviceBase device;

    public static MdbTriggerFragment newInstance(IntelligentBean intelligentBean) {
        Bundle arg = new Bundle();
        arg.putSerializable("intelligent_bean", intelligentBean);

        MdbTriggerFragment fragment = new MdbTriggerFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * On a missing bean or a non-MdbDevice it finishes the host activity and returns before the
     * user defaults are set.
     */
    public void loadDevice() {
        if (getArguments() != null) {
            intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        }
        if (intelligentBean == null) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        device = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);

        if (!(device instanceof MdbDevice)) {
            if (getActivity() != null)
                getActivity().finish();

            return;
        }
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // Face and live selections both start as the signed-in user; stored conditions and picker
        // results replace them later.
        faceUserId = userId = userSession.getUserId();
        faceUserName = liveUserName = getUserDisplayName(userSession.getUserInfo());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_addmdb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadDevice();
        // loadDevice returns nothing, so its success is checked again from the fields it sets.
        if (intelligentBean == null || !(device instanceof MdbDevice)) {
            return;
        }
        bindViews(view);
        initTriggerTitles();
    }

    private void bindViews(View view) {
        ringItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_ring);
        peopleItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_people);
        familyItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_family);
        familySelectItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_family_select);
        liveItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_live);
        liveSelectItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_live_select);
        strangerItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_stranger);
        detachItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_detach);
        hoverItem = (SettingItemView) view.findViewById(R.id.siv_mdb_trigger_hover);

        // Tapping the hint opens the FAQ page; two fixed character ranges of its text are tinted
        // and underlined, so the hint string needs at least 15 characters or setSpan throws.
        TextView hint = (TextView) view.findViewById(R.id.tv_help_hint);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        SpannableString s = new SpannableString(hint.getText());
        s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main)), 8, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new UnderlineSpan(), 8, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(s);

        // Picker rows start disabled and are enabled only while their trigger row is checked,
        // either by onClick or by a stored condition.
        familySelectItem.setItemEnabled(false);
        liveSelectItem.setItemEnabled(false);
        ringItem.setOnClickListener(this);
        peopleItem.setOnClickListener(this);
        familyItem.setOnClickListener(this);
        familySelectItem.setOnClickListener(this);
        liveItem.setOnClickListener(this);
        liveSelectItem.setOnClickListener(this);
        strangerItem.setOnClickListener(this);
        detachItem.setOnClickListener(this);
        hoverItem.setOnClickListener(this);
    }

    private void initTriggerTitles() {
        // Titles come from the plain MDB triggers, and applyCondition maps a title back through
        // getMDBSceneTrigger, so these labels are also the lookup keys.
        ringItem.getTitleTextView().setText(SceneTrigger.MDB_4.getTriggerStatus());
        peopleItem.getTitleTextView().setText(SceneTrigger.MDB_3.getTriggerStatus());
        familyItem.getTitleTextView().setText(SceneTrigger.MDB_5.getTriggerStatus());
        liveItem.getTitleTextView().setText(SceneTrigger.MDB_7.getTriggerStatus());
        familySelectItem.getTitleTextView().setText(ResourceUtil.getString(R.string.onekey_addtrigger_mdb_select));
        liveSelectItem.getTitleTextView().setText(ResourceUtil.getString(R.string.onekey_addtrigger_mdb_select));
        familySelectItem.getContentTextView().setText(faceUserName);
        liveSelectItem.getContentTextView().setText(liveUserName);
        strangerItem.getTitleTextView().setText(SceneTrigger.MDB_6.getTriggerStatus());
        detachItem.getTitleTextView().setText(SceneTrigger.MDB_1.getTriggerStatus());
        hoverItem.getTitleTextView().setText(SceneTrigger.MDB_2.getTriggerStatus());
        // The live rows are hidden but still labelled and wired, so a stored MDB_7 condition is
        // still restored into them.
        liveItem.setVisibility(View.GONE);
        liveSelectItem.setVisibility(View.GONE);
        // While hasSendSmsInstruction is true, the person, family and stranger rows are disabled.
        if (SceneTriggerChecker.hasSendSmsInstruction()) {
            peopleItem.setItemEnabled(false);
            familyItem.setItemEnabled(false);
            strangerItem.setItemEnabled(false);
        }

        // 设置界面
        ArrayList<CndBean> cndBeans = intelligentBean.getCndList();
        // Each stored condition that parses to a trigger checks its row; null or unparsable
        // conditions are skipped.
        if (cndBeans == null || cndBeans.isEmpty()) return;

        for (CndBean cndBean : cndBeans) {
            if (cndBean == null) continue;
            SceneTrigger trigger = parseTrigger(cndBean);
            if (trigger == null) continue;
            applyTriggerState(trigger);
        }
    }

    /**
     * Checks the row for a stored trigger; for the family or live trigger it also enables the
     * matching picker row and shows the chosen name.
     */
    private void applyTriggerState(SceneTrigger trigger) {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        switch (trigger) {
            case MDB_4:
            case MDB_4_V4: // 被有人按门铃
                ringItem.setCheck(true);
                break;
            case MDB_3:
            case MDB_3_V4: // 发现有人出现
                peopleItem.setCheck(true);
                break;
            case MDB_5:
            case MDB_5_V4: // 家庭成员出现
                familyItem.setCheck(true);
                // The family picker stays disabled under hasSendSmsInstruction; the live picker
                // has no such check.
                if (SceneTriggerChecker.hasSendSmsInstruction()) {
                    familySelectItem.setItemEnabled(false);
                } else {
                    familySelectItem.setItemEnabled(true);
                }
                familySelectItem.getContentTextView().setText(faceUserName);
                // parseTrigger set both names from __USER_NAME__, so the live name, which this
                // condition does not use, goes back to the signed-in user's display name.
                liveUserName = getUserDisplayName(userSession.getUserInfo());
                break;
            case MDB_7:
            case MDB_7_V4: // 指定用户活体验证
                liveItem.setCheck(true);
                liveSelectItem.setItemEnabled(true);
                liveSelectItem.getContentTextView().setText(liveUserName);
                // Same reset as in the family case, here for the unused face name.
                faceUserName = getUserDisplayName(userSession.getUserInfo());
                break;
            case MDB_6:
            case MDB_6_V4: // 未知人脸出现
                strangerItem.setCheck(true);
                break;
            case MDB_1:
            case MDB_1_V4: // 摄像头被挑脱
                detachItem.setCheck(true);
                break;
            case MDB_2:
            case MDB_2_V4: // 门前徘徊
                hoverItem.setCheck(true);
                break;
            default:
                break;
        }
    }

    private SceneTrigger parseTrigger(CndBean cndBean) {
        // The base trigger comes from key, cmp and val with an empty tag; subjoin entries with
        // face_result 1 or 2, or any result entry, then replace it.
        SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(CategoryType.MDB, "", String.valueOf(cndBean.key), cndBean.cmp, cndBean.val);
        if (cndBean.subjoin == null || cndBean.subjoin.isEmpty()) {
            return sceneTrigger;
        }

        // Later entries win; e.g. face_result=2, face_user_id=7, __USER_NAME__=A gives MDB_5, or
        // MDB_5_V4 on CoAP 4, with faceUserId 7 and both names A. An id that is not an integer
        // makes parseInt throw.
        for (SceneSubjoinBeanForV5 sub : cndBean.subjoin) {
            if (sub.key.equals("face_result") && sub.value.equals("1")) {
                sceneTrigger = isCoapV4() ? SceneTrigger.MDB_6_V4 : SceneTrigger.MDB_6; // 未知人脸出现
            } else if (sub.key.equals("face_result") && sub.value.equals("2")) {
                sceneTrigger = isCoapV4() ? SceneTrigger.MDB_5_V4 : SceneTrigger.MDB_5; // 家庭成员出现
            } else if (sub.key.equals("result")) {
                sceneTrigger = isCoapV4() ? SceneTrigger.MDB_7_V4 : SceneTrigger.MDB_7; // 指定用户活体验证
            }
            if ("face_user_id".equals(sub.key)) {
                faceUserId = Integer.parseInt(sub.value);
            }
            if ("user_id".equals(sub.key)) {
                userId = Integer.parseInt(sub.value);
            }
            if ("__USER_NAME__".equals(sub.key)) {
                faceUserName = liveUserName = sub.value;
            }
        }

        return sceneTrigger;
    }

    private void applyCondition(SettingItemView itemView) {
        // The bean is cleared first, so an unchecked row, an unknown title or a face trigger whose
        // id is below 1 leaves no condition at all.
        intelligentBean.clearCndBean();
        if (itemView.getCheck()) {
            // The title plus the CoAP version select the plain or _V4 trigger.
            SceneTrigger sceneTrigger = SceneTrigger.getMDBSceneTrigger(itemView.getTitleTextView().getText().toString(), getCoapVersion());
            if (sceneTrigger == null) {
                return;
            }
            switch (sceneTrigger) {
                case MDB_6:
                case MDB_6_V4: // 未知人脸出现
                    // The stranger trigger needs userId of at least 1 even though it writes only
                    // face_result==1.
                    if (userId < 1) {
                        return;
                    }
                    SceneSubjoinBeanForV5 sub1 = new SceneSubjoinBeanForV5("face_result", "1", "==");
                    ArrayList<SceneSubjoinBeanForV5> cnds = new ArrayList<>(1);
                    cnds.add(sub1);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), cnds);
                    break;
                case MDB_5:
                case MDB_5_V4: // 家庭成员出现
                    // The family trigger writes face_result==2, face_user_id==faceUserId,
                    // percent>=USER_FACE_PERCENT as a literal string, and __USER_NAME__!=name;
                    // e.g. faceUserId 7 gives face_user_id==7.
                    if (faceUserId < 1) {
                        return;
                    }
                    SceneSubjoinBeanForV5 f_sub1 = new SceneSubjoinBeanForV5("face_result", "2", "==");
                    SceneSubjoinBeanForV5 f_sub2 = new SceneSubjoinBeanForV5("face_user_id", faceUserId + "", "==");
                    SceneSubjoinBeanForV5 f_sub3 = new SceneSubjoinBeanForV5("percent", "USER_FACE_PERCENT", ">=");
                    SceneSubjoinBeanForV5 f_sub4 = new SceneSubjoinBeanForV5("__USER_NAME__", faceUserName, "!=");
                    ArrayList<SceneSubjoinBeanForV5> f_cnds = new ArrayList<>(4);
                    f_cnds.add(f_sub1);
                    f_cnds.add(f_sub2);
                    f_cnds.add(f_sub3);
                    f_cnds.add(f_sub4);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), f_cnds);
                    break;
                case MDB_7:
                case MDB_7_V4: // 指定用户活体验证
                    // Unlike the two face triggers, no id check happens here, so userId is written
                    // as it stands.
                    SceneSubjoinBeanForV5 l_sub1 = new SceneSubjoinBeanForV5("result", "1", "==");
                    SceneSubjoinBeanForV5 l_sub2 = new SceneSubjoinBeanForV5("user_id", userId + "", "==");
                    SceneSubjoinBeanForV5 l_sub3 = new SceneSubjoinBeanForV5("__USER_NAME__", liveUserName, "!=");
                    ArrayList<SceneSubjoinBeanForV5> l_cnds = new ArrayList<>(1);
                    l_cnds.add(l_sub1);
                    l_cnds.add(l_sub2);
                    l_cnds.add(l_sub3);
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue(), l_cnds);
                    break;
                default: {
                    intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue());
                }
            }
        }
    }

    /**
     * A version of 4 selects the _V4 trigger variants; any other value selects the plain ones.
     */
    private int getCoapVersion() {
        return device.getCoapVer();
    }

    private boolean isCoapV4() {
        return getCoapVersion() == 4;
    }

    /**
     * First non-empty of name, phone and email, or null; unlike LockTriggerFragment, no contact
     * suffix is added.
     */
    private String getUserDisplayName(UserInfo userInfo) {
        String userName = null;
        if (!TextUtils.isEmpty(userInfo.name)) {
            userName = userInfo.name;
        } else if (!TextUtils.isEmpty(userInfo.phone)) {
            userName = userInfo.phone;
        } else if (!TextUtils.isEmpty(userInfo.email)) {
            userName = userInfo.email;
        }

        return userName;
    }

    private void openHelp() {
        // The FAQ address comes from the app config and opens through
        // ActivityLauncher.openCustomWeb.
        String url = AppContext.getInstance().getAppConfig().getServiceFaqUrl();
        ActivityLauncher.openCustomWeb(getActivity(), url);
    }

    /**
     * Request 1011 is the family picker and 1012 the live picker; the current selection goes along
     * as "userId".
     */
    private void startUserSelect(int request, int userId) {
        Intent intent = new Intent(getActivity(), OnekeySelectMemActivity.class);
        intent.putExtra("userId", userId);
        startActivityForResult(intent, request);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // getActivity is used without a null check, so this must run while the fragment is
        // attached.
        getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing; an OK result without data still refreshes the row text
        // and condition from the old selection.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1011:
                    if (data != null) {
                        // A missing userId reads as -1, so applyCondition(familyItem) then leaves
                        // the bean with no condition.
                        faceUserId = data.getIntExtra("userId", -1);
                        faceUserName = data.getStringExtra("nickname");
                    }

                    familySelectItem.getContentTextView().setText(faceUserName);
                    // Rebuilt through familyItem because its check state, not the picker row's,
                    // decides whether a condition is written.
                    applyCondition(familyItem);
                    break;
                case 1012:
                    if (data != null) {
                        userId = data.getIntExtra("userId", -1);
                        liveUserName = data.getStringExtra("nickname");
                    }
                    liveSelectItem.getContentTextView().setText(liveUserName);
                    applyCondition(liveItem);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A row ends checked only if it was the clicked row and was unchecked before, so one click
        // toggles it and clears all others.
        ringItem.setCheck(v.getId() == ringItem.getId() && !ringItem.getCheck());
        peopleItem.setCheck(v.getId() == peopleItem.getId() && !peopleItem.getCheck());
        // These lines run in order, so the picker's enabled state reads the trigger's new check;
        // e.g. clicking an unchecked family row checks it and enables its picker, while clicking
        // the family picker keeps family checked only if it already was.
        familyItem.setCheck((v.getId() == familyItem.getId() && !familyItem.getCheck())
                || (v.getId() == familySelectItem.getId() && familyItem.getCheck()));
        familySelectItem.setItemEnabled((v.getId() == familyItem.getId() && familyItem.getCheck())
                || (v.getId() == familySelectItem.getId() && familyItem.getCheck()));
        liveItem.setCheck((v.getId() == liveItem.getId() && !liveItem.getCheck())
                || (v.getId() == liveSelectItem.getId() && liveItem.getCheck()));
        liveSelectItem.setItemEnabled((v.getId() == liveItem.getId() && liveItem.getCheck())
                || (v.getId() == liveSelectItem.getId() && liveItem.getCheck()));
        strangerItem.setCheck(v.getId() == strangerItem.getId() && !strangerItem.getCheck());
        detachItem.setCheck(v.getId() == detachItem.getId() && !detachItem.getCheck());
        hoverItem.setCheck(v.getId() == hoverItem.getId() && !hoverItem.getCheck());

        // A picker click reaches applyCondition below with its parent trigger row. The
        // condition is rebuilt again when the picker result returns.
        switch (v.getId()) {
            case R.id.siv_mdb_trigger_family_select:
                startUserSelect(1011, faceUserId);
                break;
            case R.id.siv_mdb_trigger_live_select:
                startUserSelect(1012, userId);
                break;
        }

        // Picker clicks rebuild the condition from their trigger row; any other row rebuilds from
        // itself, which clears the bean when that click unchecked it.
        if (v.getId() == familySelectItem.getId()) {
            applyCondition(familyItem);
        } else if (v.getId() == liveSelectItem.getId()) {
            applyCondition(liveItem);
        } else if (v instanceof SettingItemView) {
            applyCondition((SettingItemView) v);
        }
    }
}
