/*
 * Door-bell trigger screen: six trigger rows and a family-member picker row that together behave
 * as a single choice. initData passes the scene bean to the presenter, sets the row titles, and
 * asks the presenter to restore the checked row through setTriggerChecked. Each click recomputes
 * every check and then has the presenter write the chosen row into the bean. The picker's result
 * reaches the presenter, which calls refreshContent to show the new member and save it again.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.PresenterFragment;
import com.cydalin.ui.Presenter;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.support.SceneTriggerChecker;
import com.cydalin.ui.view.SettingItemView;

public class DoorBellFragment extends PresenterFragment implements View.OnClickListener, DoorBellContract.DoorBellView {
    private SettingItemView ringView;

    private SettingItemView peopleView;
    private SettingItemView familyView;

    private SettingItemView familySelectView;
    private SettingItemView strangerView;

    private SettingItemView detachView;
    private SettingItemView hoverView;

    @Override
    protected Presenter createPresenter() {
        // Delegates to buildPresenter so a subclass can supply its own presenter; every cast to
        // DoorBellPresenter in this class depends on that type.
        return buildPresenter();
    }

    public static DoorBellFragment newInstance(IntelligentBean intelligentBean) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("intelligent_bean", intelligentBean);
        DoorBellFragment fragment = new DoorBellFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    protected DoorBellPresenter buildPresenter() {
        return new DoorBellPresenter();
    }

    @Override
    protected void initView(View v) {
        bindViews(v);
        bindListeners();
    }

    @Override
    protected void initData() {
        // Must run first: restoreTriggers does nothing while the presenter has no bean, and
        // without a bean the presenter closes the activity.
        loadArguments();
        // 根据触发器类型的名称显示UI
        setupTitles();
        loadTriggers();
    }

    private void loadArguments() {
        ((DoorBellPresenter) presenter).loadArguments(getActivity(), getArguments());
    }

    private void bindViews(View view) {
        //点击门铃
        ringView = view.findViewById(R.id.siv_door_bell_trigger_ring);
        //有人按门铃
        peopleView = view.findViewById(R.id.siv_door_bell_trigger_people);
        //指定家庭成员识别
        familyView = view.findViewById(R.id.siv_door_bell_trigger_family);
        familySelectView = view.findViewById(R.id.siv_door_bell_trigger_family_select);
        //陌生人识别
        strangerView = view.findViewById(R.id.siv_door_bell_trigger_stranger);

        detachView = view.findViewById(R.id.siv_door_bell_trigger_detach);
        hoverView = view.findViewById(R.id.siv_door_bell_trigger_hover);
    }

    private void bindListeners() {
        ringView.setOnClickListener(this);
        peopleView.setOnClickListener(this);
        familyView.setOnClickListener(this);
        familySelectView.setOnClickListener(this);
        strangerView.setOnClickListener(this);

        detachView.setOnClickListener(this);
        hoverView.setOnClickListener(this);
    }

    private void setupTitles() {
        // Titles double as keys. saveSelection maps a row back to its trigger by this text, so
        // each title must stay equal to its trigger's status string.
        ringView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_1.getTriggerStatus());
        peopleView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_2.getTriggerStatus());
        familyView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_3.getTriggerStatus());
        familySelectView.getTitleTextView().setText(ResourceUtil.getString(R.string.onekey_addtrigger_mdb_select));
        // Shows the current member name; restoring a saved family trigger can replace it, and
        // setTriggerChecked shows the updated name.
        familySelectView.getContentTextView().setText(((DoorBellPresenter) presenter).getUserName());
        strangerView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_4.getTriggerStatus());
        detachView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_5.getTriggerStatus());
        hoverView.getTitleTextView().setText(SceneTrigger.DOOR_BELL_6.getTriggerStatus());

        // With an SMS instruction in the scene, the people, family and stranger rows are disabled.
        if (SceneTriggerChecker.hasSendSmsInstruction()) {
            peopleView.setItemEnabled(false);
            familyView.setItemEnabled(false);
            strangerView.setItemEnabled(false);
        }
    }

    private void loadTriggers() {
        ((DoorBellPresenter) presenter).restoreTriggers();
    }

    @Override
    public void setTriggerChecked(SceneTrigger trigger) {
        // Called once for each restored condition. It only ever checks a row and never unchecks
        // the others.
        switch (trigger) {
            case DOOR_BELL_1:
                ringView.setCheck(true);
                break;
            case DOOR_BELL_2:
                peopleView.setCheck(true);
                break;
            case DOOR_BELL_3:
                familyView.setCheck(true);
                // The picker becomes usable together with the family row, except when the SMS rule
                // from setupTitles applies.
                if (SceneTriggerChecker.hasSendSmsInstruction()) {
                    familySelectView.setItemEnabled(false);
                } else {
                    familySelectView.setItemEnabled(true);
                }
                familySelectView.getContentTextView().setText(((DoorBellPresenter) presenter).getUserName());
                break;
            case DOOR_BELL_4:
                strangerView.setCheck(true);
                break;
            case DOOR_BELL_5:
                detachView.setCheck(true);
                break;
            case DOOR_BELL_6:
                hoverView.setCheck(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The member picker opens, and the click then goes through updateChecks and saveSelection,
        // which saves the family item on its behalf.
        if (v.getId() == R.id.siv_door_bell_trigger_family_select) {
            ((DoorBellPresenter) presenter).openMemberSelect(getActivity());
        }
        // Checks are updated before saving because saveSelection reads the row's new check state.
        // Tapping the row that is already checked leaves nothing checked, so the bean ends up with
        // no condition.
        updateChecks(v);
        if (v instanceof SettingItemView) {
            // The picker row's title is the select prompt, which maps to no trigger, so its click
            // is saved as the family row instead.
            SettingItemView item = v.getId() == familySelectView.getId() ? familyView : (SettingItemView) v;
            ((DoorBellPresenter) presenter).saveSelection(item);
        }
    }

    private void updateChecks(View v) {
        // A row ends up checked only if it was clicked and was unchecked before. For example, with
        // ring checked: tapping ring leaves every row unchecked, and tapping people checks people
        // and unchecks ring.
        ringView.setCheck(v.getId() == ringView.getId() && !ringView.getCheck());
        peopleView.setCheck(v.getId() == peopleView.getId() && !peopleView.getCheck());
        // A tap on the picker keeps the family row's check as it was, while all other rows get
        // unchecked.
        familyView.setCheck(v.getId() == familyView.getId() && !familyView.getCheck()
                || v.getId() == familySelectView.getId() && familyView.getCheck());
        // Uses the family check just set above, so the picker is enabled only when the family row
        // ends up checked.
        familySelectView.setItemEnabled(v.getId() == familyView.getId() && familyView.getCheck()
                || v.getId() == familySelectView.getId() && familyView.getCheck());

        strangerView.setCheck(v.getId() == strangerView.getId() && !strangerView.getCheck());
        detachView.setCheck(v.getId() == detachView.getId() && !detachView.getCheck());
        hoverView.setCheck(v.getId() == hoverView.getId() && !hoverView.getCheck());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((DoorBellPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshContent() {
        // Re-saves the family row so the new member's id and name go into the bean's condition. If
        // the family row is unchecked at this point, the save only clears the conditions.
        familySelectView.getContentTextView().setText(((DoorBellPresenter) presenter).getUserName());
        ((DoorBellPresenter) presenter).saveSelection(familyView);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trigger_door_bell;
    }
}
