/*
 * Shows a door lock user's unlock methods as rows: a password, up to three fingerprints and a
 * card. Every tap goes to the presenter built in createOpenMethodPresenter, which opens an edit
 * screen, offers an edit/delete menu, or refuses with a toast. The presenter pushes row labels
 * back through onSelectPassword, onMethodSelected, onDeleteFailed and setLoading. It also calls
 * handlePasswords to show a popup menu whose choices either launch the edit activity or confirm a
 * delete. Edit activities are started for result with the request codes below, and
 * onActivityResult hands successful results back to the presenter, which refreshes the rows and
 * reports the updated info to the callback set with setCallback.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.base.BaseMvpFragment;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.usr.utils.ListPopupMenu;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

public class DoorlockOpenMethodFragment extends BaseMvpFragment implements View.OnClickListener, DoorLockOpenMethodContract.DoorLockOpenMethodPresenter {

    /**
     * Argument key under which newInstance stores the user info. The presenter reads the same
     * literal key from getArguments(), so both places must change together.
     */
    private static final String KEY_DATA = "doorlock_cur_user_info";
    private SettingItemView pwdItem;
    private SettingItemView fp1Item;
    private SettingItemView fp2Item;
    private SettingItemView fp3Item;
    private SettingItemView cardItem;
    private ListPopupMenu listDialog;
    private CustomDialog dialog;
    /**
     * Receives the refreshed user info from loadAdapterInfo. While it is null, those updates are
     * dropped.
     */
    private ResultCallback<DLockAdapterInfo> callback;

    /**
     * Request codes for the edit activities. Each value is distinct so onActivityResult can tell
     * which row's editor returned; the same code travels from onClick through the presenter and
     * back.
     */
    public static final int RESULT_REQUEST_CODE_PASSWROD = 4020;
    public static final int RESULT_REQUEST_CODE_CARD = 4030;
    public static final int RESULT_REQUEST_CODE_FP1 = 4040;
    public static final int RESULT_REQUEST_CODE_FP2 = 4050;
    public static final int RESULT_REQUEST_CODE_FP3 = 4060;


    @Override
    protected DoorlockPresenter createPresenter() {
        return createOpenMethodPresenter();
    }

    /**
     * Passes the host activity's intent and this fragment's arguments. The presenter finishes the
     * activity when the arguments hold no user info, and a subclass can override this to supply
     * another presenter.
     */
    protected DoorLockOpenMethodContract.DoorLockOpenMethodView createOpenMethodPresenter() {
        return new DoorlockOpenMethodPresenter(activity.getIntent(), getArguments(), this);
    }

    /**
     * The only shown way the user info reaches the presenter: without these arguments the
     * presenter finds no info and closes the screen.
     */
    public static DoorlockOpenMethodFragment newInstance(DLockAdapterInfo info) {
        DoorlockOpenMethodFragment fragment = new DoorlockOpenMethodFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DATA, info);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_openmethod;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        pwdItem = (SettingItemView) rootView.findViewById(R.id.siv_openmethod_pwd);
        fp1Item = (SettingItemView) rootView.findViewById(R.id.siv_openmethod_fp1);
        fp2Item = (SettingItemView) rootView.findViewById(R.id.siv_openmethod_fp2);
        fp3Item = (SettingItemView) rootView.findViewById(R.id.siv_openmethod_fp3);
        cardItem = (SettingItemView) rootView.findViewById(R.id.siv_openmethod_card);
        pwdItem.setOnClickListener(this);
        fp1Item.setOnClickListener(this);
        fp2Item.setOnClickListener(this);
        fp3Item.setOnClickListener(this);
        cardItem.setOnClickListener(this);
        // Fingerprint row visibility follows the count. With 2, the first two rows are relabelled
        // main and backup and the third is hidden; with 3, all show; with 0, all are hidden; any
        // other count leaves the layout's default visibility.
        if ((((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).getFingerprintCount() == 2)) {
            fp1Item.getTitleTextView().setText(ResourceUtil.getString(R.string.doorlock_edit_mode_fp_main));
            fp2Item.getTitleTextView().setText(ResourceUtil.getString(R.string.doorlock_edit_mode_fp_backup));
            fp3Item.setVisibility(View.GONE);
        } else if ((((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).getFingerprintCount() == 3)) {
            fp1Item.setVisibility(View.VISIBLE);
            fp2Item.setVisibility(View.VISIBLE);
            fp3Item.setVisibility(View.VISIBLE);
        } else if ((((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).getFingerprintCount() == 0)) {
            fp1Item.setVisibility(View.GONE);
            fp2Item.setVisibility(View.GONE);
            fp3Item.setVisibility(View.GONE);
        }
        // The card row appears only when the lock has fingerprints and supports cards, so a count
        // of 0 hides it even if cards are supported. After this the presenter fills each row's
        // set/unset text and enabled state.
        cardItem.setVisibility((!(((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).getFingerprintCount() == 0)
                && ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).isCardSupported()) ?
                View.VISIBLE : View.GONE);
        ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).onDeleteSuccess();
    }


    /**
     * Must be set before an edit returns, or loadAdapterInfo has nobody to notify.
     */
    public void setCallback(ResultCallback<DLockAdapterInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void onSelectPassword(String desc) {
        pwdItem.getContentTextView().setText(desc);
    }

    /**
     * Fills the card row's content text. The presenter passes the set or unset string depending on
     * whether the card list holds 1.
     */
    @Override
    public void onDeleteFailed(String desc) {
        cardItem.getContentTextView().setText(desc);
    }

    @Override
    public void onMethodSelected(DoorLockOpenMethodContract.Method method, String desc) {
        // Only the fingerprint rows are updated here; pwd1 and card1 have no case because their
        // labels arrive through onSelectPassword and onDeleteFailed.
        switch (method) {
            case fp1:
                fp1Item.getContentTextView().setText(desc);
                break;
            case fp2:
                fp2Item.getContentTextView().setText(desc);
                break;
            case fp3:
                fp3Item.getContentTextView().setText(desc);
                break;
        }
    }

    /**
     * Every row gets the same flag, which the presenter takes from the user's enable state. The
     * null checks cover calls made before initView has bound the rows.
     */
    @Override
    public void setLoading(boolean show) {
        if (pwdItem != null)
            pwdItem.setItemEnabled(true, show);
        if (fp1Item != null)
            fp1Item.setItemEnabled(true, show);
        if (fp2Item != null)
            fp2Item.setItemEnabled(true, show);
        if (fp3Item != null)
            fp3Item.setItemEnabled(true, show);
        if (cardItem != null)
            cardItem.setItemEnabled(true, show);
    }

    @Override
    public void loadAdapterInfo(DLockAdapterInfo info) {
        // Reports the updated info keyed by this fragment's id, so the host can tell which
        // fragment produced it.
        if (callback != null)
            callback.onResult(getId(), info);
    }

    @Override
    public void deleteAll() {
        // Reached when a head user's password edit succeeds; the screen is closed instead of
        // refreshed.
        activity.onBackPressed();
    }

    @Override
    public void handlePasswords(final String[] passwords, final DoorLockOpenMethodContract.Method method) {
        // The popup is created once and reused. Each call replaces its entries and listener, so
        // the listener captures the current method and array.
        if (listDialog == null) {
            listDialog = new ListPopupMenu(activity);
        }
        listDialog.setData(passwords);
        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu positions are fixed: 0 opens the editor for the method, 1 asks to delete
                // it, and 2 only closes. Position 1 shows the confirmation only when the array
                // holds more than one entry.
                switch (position) {
                    case 0:
                        startMethodAction(method);
                        listDialog.dismiss();
                        break;
                    case 1:
                        if (passwords.length != 1) {
                            showConfirmDialog(method);
                        }
                        listDialog.dismiss();
                        break;
                    case 2:
                        listDialog.dismiss();
                        break;
                }
            }
        });
        // Anchored to the password row for every method, fingerprints and card included.
        listDialog.showAtBottom(pwdItem);
    }


    /**
     * Maps the menu's edit choice to the same launcher the presenter uses for an unset method,
     * keeping the request code onActivityResult expects; for example, fp2 opens the fingerprint
     * editor with id 2 and code 4050.
     */
    private void startMethodAction(DoorLockOpenMethodContract.Method method) {
        switch (method) {
            case pwd1:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showStatus(RESULT_REQUEST_CODE_PASSWROD);
                break;
            case card1:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showDeleteStep(RESULT_REQUEST_CODE_CARD);
                break;
            case fp1:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showCountMessage(1, RESULT_REQUEST_CODE_FP1);
                break;
            case fp2:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showCountMessage(2, RESULT_REQUEST_CODE_FP2);
                break;
            case fp3:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showCountMessage(3, RESULT_REQUEST_CODE_FP3);
                break;
        }
    }

    /**
     * The prompt text depends only on the method family, so all three fingerprint slots share one
     * string.
     */
    private void showConfirmDialog(final DoorLockOpenMethodContract.Method method) {
        String desc = null;
        switch (method) {
            case pwd1:
                desc = ResourceUtil.getString(R.string.doorlock_edit_mode_pwd);
                break;
            case fp1:
            case fp2:
            case fp3:
                desc = ResourceUtil.getString(R.string.doorlock_edit_mode_fp);
                break;
            case card1:
                desc = ResourceUtil.getString(R.string.doorlock_edit_mode_card);
                break;
        }
        dialog = DoorLockHelper.showEditDeleteDialog((Context) activity, desc);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Only the right button triggers the delete through the presenter's selectMethod.
                // Any button closes the dialog and clears the stored reference.
                switch (buttonType) {
                    case rightButton:
                        ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).selectMethod(method);
                        break;
                }
                dialog.cancel();
                DoorlockOpenMethodFragment.this.dialog = null;
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each row sends its request code to the presenter, which checks the enable and lock state
        // before choosing between the menu and the editor. Fingerprint rows also pass their slot
        // number, 1 to 3.
        switch (v.getId()) {
            case R.id.siv_openmethod_pwd:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showMessage(RESULT_REQUEST_CODE_PASSWROD);
                break;
            case R.id.siv_openmethod_card:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showErrorRes(RESULT_REQUEST_CODE_CARD);
                break;
            case R.id.siv_openmethod_fp1:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).setMethodState(1, RESULT_REQUEST_CODE_FP1);
                break;
            case R.id.siv_openmethod_fp2:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).setMethodState(2, RESULT_REQUEST_CODE_FP2);
                break;
            case R.id.siv_openmethod_fp3:
                ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).setMethodState(3, RESULT_REQUEST_CODE_FP3);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logs.debug("DoorlockOpenMethodFragment", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (intent != null));
        // Cancelled edits are ignored. On success, a password result goes through showMethodList,
        // which closes the screen for a head user; fingerprint and card results just refresh the
        // rows and notify the callback.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case RESULT_REQUEST_CODE_PASSWROD:
                    ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).showMethodList();
                    break;
                case RESULT_REQUEST_CODE_FP1:
                case RESULT_REQUEST_CODE_FP2:
                case RESULT_REQUEST_CODE_FP3:
                    ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).clearSelection();
                    break;
                case RESULT_REQUEST_CODE_CARD:
                    ((DoorLockOpenMethodContract.DoorLockOpenMethodView) presenter).dismissLoading();
                    break;
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
