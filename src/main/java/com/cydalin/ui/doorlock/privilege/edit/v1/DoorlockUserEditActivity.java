/*
 * Shows and edits one door-lock user's settings: ID, nickname, family member binding, access mode
 * (only, off or time range), back-locking and unlock methods. The activity is the passive View of
 * an MVP pair. Clicks and switch changes are forwarded to the presenter, which pushes state back
 * through View setters such as showTimeRange and setBindText. The presenter starts other screens
 * using the request codes below. Their results return through onActivityResult and are handed back
 * to the presenter. Leaving with changes reports RESULT_OK and a from-type extra to the caller.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

public class DoorlockUserEditActivity extends BaseMvpActivity implements View.OnClickListener, DoorlockUserEditContract.View {
    /**
     * Request codes passed to the presenter when it starts another screen; onActivityResult
     * matches results against these values.
     */
    private static final int REQ_INIT = 1001;
    private static final int REQ_MEMBER = 1002;
    private static final int REQ_NICKNAME = 1003;

    private DoorlockUserEditActivity activity5=this;

    private SettingItemView idItem;
    private SettingItemView nicknameItem;
    private SettingItemView bindItem;
    private SettingItemView onlyItem;
    private SettingItemView timeItem;
    private SettingItemView startTimeItem;
    private SettingItemView endTimeItem;
    private SettingItemView backLockingItem;
    private Button deleteButton;
    private ListPopupMenu popupMenu;
    private DoorlockOpenMethodFragment methodFragment;
    /**
     * Set from the "from_type" extra in initTitlebar, which defaults to false; onBackPressed uses
     * it to choose the from-type value it reports.
     */
    private boolean isAddMode=false;
    @Override
    protected DoorlockPresenter createPresenter() {
        return newEditPresenter();
    }
    /**
     * Subclasses may override this to supply another presenter; every presenter call in this class
     * casts to the contract Presenter, so an override must return one.
     */
    protected DoorlockUserEditContract.Presenter newEditPresenter(){
        return (new DoorLockPrivilegeEditPresenter(getIntent()));

    }
    @Override
    public void initData() {
        // Order matters: initTitlebar sets isAddMode, initViews needs the presenter for
        // back-locking support and adapter info, and loadData comes last because the presenter
        // then calls View setters that use the fields initViews assigned.
        if (!checkIntent()) { finish();return;}
        initTitlebar();
        initViews();
        loadData();
    }

    private boolean checkIntent() {
        if (getIntent()==null){
            return false;
        }
        // When the presenter reports no data, a REQ_INIT request is started but setup still
        // continues; onActivityResult reloads on RESULT_OK and finishes on RESULT_CANCELED.
        if (!((DoorlockUserEditContract.Presenter) presenter).isDataReady()){
            requestFinishOnError();
        }
        return true;
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.tb_useredit_title);
        isAddMode=getIntent().getBooleanExtra("from_type", false);
        titlebar.showTitleAndRight(isAddMode ? ResourceUtil.getString(R.string.doorlock_edit_add_user)
                : ResourceUtil.getString(R.string.doorlock_edit_user), ResourceUtil.getString(R.string.doorlock_edit_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    // The right text button submits; the presenter decides how to end, for example
                    // by calling finishWithResult.
                    case RighttvBtn:
                        ((DoorlockUserEditContract.Presenter) presenter).submit();
                        break;
                }
            }
        });
    }
    private void initViews() {
        idItem = (SettingItemView) findViewById(R.id.siv_useredit_id);
        nicknameItem = (SettingItemView) findViewById(R.id.siv_useredit_nickname);
        bindItem = (SettingItemView) findViewById(R.id.siv_useredit_bind);
        backLockingItem = (SettingItemView) findViewById(R.id.siv_useredit_back_locking);
        onlyItem = (SettingItemView) findViewById(R.id.siv_useredit_only);
        timeItem = (SettingItemView) findViewById(R.id.siv_useredit_time);
        startTimeItem = (SettingItemView) findViewById(R.id.siv_useredit_start_time);
        endTimeItem = (SettingItemView) findViewById(R.id.siv_useredit_end_time);
        deleteButton = (Button) findViewById(R.id.btn_useredit_del);

        // The whole back-locking row is hidden, not only the switch, when the presenter reports no
        // support.
        if (!isBackLockingSupported()) {
            findViewById(R.id.ll_useredit_backlocking).setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        bindItem.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);

        // The access type sent depends on the switch state after the click. For this switch,
        // checked gives 0 and unchecked gives 1. For the time switch, checked gives 2 and
        // unchecked gives 1. Turning either switch off therefore sends 1, and the presenter
        // chooses which mode method the view then receives.
        onlyItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorlockUserEditContract.Presenter) presenter).setAccessType(onlyItem.getSwitchToggleButton().isChecked() ? 0:1);
            }
        });

        timeItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorlockUserEditContract.Presenter) presenter).setAccessType(timeItem.getSwitchToggleButton().isChecked() ? 2:1);
            }
        });

        backLockingItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DoorlockUserEditContract.Presenter) presenter).onBackLockingChanged(backLockingItem.getSwitchToggleButton().isChecked());
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment, so reusing
        // it here avoids adding a second copy. The callback is attached to both a restored and a
        // newly created fragment.
        methodFragment = (DoorlockOpenMethodFragment) manager.findFragmentById(R.id.fl_useredit_method);
        boolean isNewFragment = methodFragment == null;
        if (isNewFragment) {
            methodFragment = DoorlockOpenMethodFragment.newInstance(((DoorlockUserEditContract.Presenter) presenter).getAdapterInfo());
        }
            // The result code and DLockAdapterInfo argument are ignored; only the event of a
            // selection is forwarded.
            methodFragment.setCallback(new ResultCallback<DLockAdapterInfo>() {
                @Override
                public void onResult(int resultCode, DLockAdapterInfo data) {
                    ((DoorlockUserEditContract.Presenter) presenter).onMethodSelected();
                }
            });
        if (isNewFragment) {
            manager.beginTransaction().add(R.id.fl_useredit_method, methodFragment).commit();
        }
    }


    private void loadData() {
        ((DoorlockUserEditContract.Presenter) presenter).loadData();
    }

    @Override
    public void showBindMenu() {
        showFamilyBindMenu(bindItem);
    }

    @Override
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setIdText(String text) {//显示id号
        // TextUtils.isEmpty treats null and "" alike, so either hides the ID row and turns off the
        // nickname row's item line; any other text shows the ID.
        if (!TextUtils.isEmpty(text)) {
            nicknameItem.setItemLine(true);
            idItem.setVisibility(View.VISIBLE);
            idItem.getContentTextView().setText(text);
        } else {
            nicknameItem.setItemLine(false);
            idItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNicknameText(String text) {//显示昵称
        // Null or empty text hides the nickname row entirely instead of showing a blank value.
        if (!TextUtils.isEmpty(text)) {
            nicknameItem.setVisibility(View.VISIBLE);
            nicknameItem.getContentTextView().setText(text);
        } else {
            nicknameItem.setVisibility(View.GONE);
        }
    }

    /**
     * The three mode methods keep the two switches exclusive and show the start and end rows only
     * in time-range mode.
     */
    @Override
    public void showOnlyMode() {
        onlyItem.getSwitchToggleButton().setChecked(true);
        timeItem.getSwitchToggleButton().setChecked(false);
        startTimeItem.setVisibility(View.GONE);
        endTimeItem.setVisibility(View.GONE);
    }

    @Override
    public void showOffMode() {
        onlyItem.getSwitchToggleButton().setChecked(false);
        timeItem.getSwitchToggleButton().setChecked(false);
        startTimeItem.setVisibility(View.GONE);
        endTimeItem.setVisibility(View.GONE);
    }

    @Override
    public void showTimeRange(String startTime, String endTime) {
        onlyItem.getSwitchToggleButton().setChecked(false);
        timeItem.getSwitchToggleButton().setChecked(true);
        startTimeItem.setVisibility(View.VISIBLE);
        endTimeItem.setVisibility(View.VISIBLE);
        // Times arrive as display text; showCalendar reads the numeric range from the presenter's
        // getStartTime and getEndTime instead.
        startTimeItem.getContentTextView().setText(startTime);
        endTimeItem.getContentTextView().setText(endTime);
    }

    @Override
    public void setBindText(String bindNameText) {
        bindItem.getContentTextView().setText(bindNameText);
    }

    @Override
    public void setBackLockingChecked(boolean checked) {
        backLockingItem.getSwitchToggleButton().setChecked(checked);
    }

    @Override
    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onDateClick(boolean start) {
        showCalendar(start);
    }

    private void showFamilyBindMenu(View v) {
        // One popup is created lazily and reused, while its data and listener are set again on
        // every showing.
        if (popupMenu == null) {
            popupMenu = new ListPopupMenu(this, null);
        }
        String[] items = ResourceUtil.getStringArray(R.array.doorlock_userdeit_family_bind);
        popupMenu.setData(items);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the string array: 0 picks a member under
                // REQ_MEMBER, 1 asks before unbinding, and 2 only closes the menu.
                switch (position){
                    case 0:
                        popupMenu.dismiss();
                        startSelectMember();
                        break;
                    case 1:
                        popupMenu.dismiss();
                        showRemoveDialog();
                        break;
                    case 2:
                        popupMenu.dismiss();
                        break;
                }
            }
        });
        popupMenu.showAtBottom(v);
    }

    private void showRemoveDialog() {
        DoorLockHelper.showUnbindDialog((Context) this)
                .setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        // Left only closes the dialog; right closes it and then unbinds, so
                        // unbindMember runs only after confirmation.
                        switch (buttonType){
                            case leftButton:
                                dialog.cancel();
                                break;
                            case rightButton:
                                dialog.cancel();
                                ((DoorlockUserEditContract.Presenter) presenter).unbindMember();
                                break;
                        }
                    }
                });

    }

    private void showCalendar(boolean selectType) {
        // The calendar opens on the current range; selectType is true from the start-time row and
        // false from the end-time row, and a selection always reports both ends to the presenter.
        CustomCalendarFragment customCalendarFragment = CustomCalendarFragment.newInstance(((DoorlockUserEditContract.Presenter) presenter).getStartTime(),
                ((DoorlockUserEditContract.Presenter) presenter).getEndTime(), selectType);
        customCalendarFragment.setOnDateSelectedListener(new CustomCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long startTime, long endTime) {
                ((DoorlockUserEditContract.Presenter) presenter).onTimeRangeSelected(startTime, endTime);
            }
        });
        customCalendarFragment.show(getSupportFragmentManager(), DoorlockUserEditActivity.class.getSimpleName());
    }

    private void showDeleteDialog() {
        DoorLockHelper.showDeleteDialog(activity5)
                .setCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        // Any button closes the dialog first; only the right button goes on to
                        // delete the user.
                        dialog.cancel();
                        switch (buttonType){

                            case rightButton:
                                ((DoorlockUserEditContract.Presenter) presenter).deleteUser();
                                break;
                        }
                    }
                });

    }

    private boolean isBackLockingSupported() {
        return ((DoorlockUserEditContract.Presenter) presenter).isBackLockingSupported();
    }

    /**
     * Starts the REQ_INIT request; its outcome decides in onActivityResult whether the screen
     * reloads or closes.
     */
    private void requestFinishOnError(){
        ((DoorlockUserEditContract.Presenter) presenter).startRequest(REQ_INIT);
    }
    private void startSelectMember(){
        ((DoorlockUserEditContract.Presenter) presenter).startSelectMemberRequest(REQ_MEMBER);
    }
    private void startEditNickname(){
        ((DoorlockUserEditContract.Presenter) presenter).startEditNicknameRequest(REQ_NICKNAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.siv_useredit_nickname:
                startEditNickname();
                break;
            case R.id.siv_useredit_bind:
                ((DoorlockUserEditContract.Presenter) presenter).selectBindType(REQ_MEMBER);
                break;
            case R.id.siv_useredit_start_time:
                onDateClick(true);
                break;
            case R.id.siv_useredit_end_time:
                onDateClick(false);
                break;
            case R.id.btn_useredit_del:
                showDeleteDialog();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the presenter, and the result Intent is not forwarded to
        // it.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQ_NICKNAME:
                    ((DoorlockUserEditContract.Presenter) presenter).onNicknameResult();
                    break;
                case REQ_MEMBER:
                    ((DoorlockUserEditContract.Presenter) presenter).onMemberResult();
                    break;
                case REQ_INIT:
                    loadData();
                    break;

            }
        }
        // A cancelled init request closes the screen, since initialisation did not complete.
        if (resultCode==RESULT_CANCELED&&requestCode==REQ_INIT){
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Unchanged: finish with no result set. Changed: RESULT_OK with doorlock_from_type 0 in
        // add mode or 2 otherwise; for example isAddMode false and isModified true returns 2.
        if (!((DoorlockUserEditContract.Presenter) presenter).isModified()){
            finish();
        }else{
            Intent result=new Intent();
            if (isAddMode){
                result.putExtra("doorlock_from_type", 0);
            }else{
                result.putExtra("doorlock_from_type", 2);
            }
            setResult(RESULT_OK,result);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_useredit_new;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
