/*
 * Renders one door-lock user row in the full layout, with the authorisation type beside the number
 * and the unlock methods instead of a time. createView builds a DoorLockUserView and caches its
 * status text view, so it must run before onBind. onBind resets colours and status on the recycled
 * view, fills avatar, name and unlock methods, then the header branch or the authorisation switch
 * sets the first line and the valid or invalid styling. A bound account, when present, supplies
 * avatar and name instead of the lock's own fields.
 */
package com.cydalin.ui.doorlock.userlist.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.doorlock.base.BaseItemHolder;
import com.cydalin.ui.doorlock.view.DoorLockUserView;

/**Classname UserItemHolder
 * 功能描述：门锁用户信息列表项
 */
public class UserItemHolder extends BaseItemHolder<DLockAdapterInfo> {


    private DoorLockUserView userView;
    private TextView tv_status;

    public UserItemHolder(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        userView = new DoorLockUserView(activity);
        tv_status = userView.getStatusTextView();
        return userView;
    }

    @Override
    public void onBind(DLockAdapterInfo mode, int position) {
        if (null == mode) return;
        // Only inner rows get a divider; a single item is both first and last, so it has none.
        if (position == 0 || position == items.size() - 1) {
            userView.setDividerVisible(false);
        } else {
            userView.setDividerVisible(true);
        }
        boolean hasBind = mode.bind.hasBind();
        // Resets what a previous row may have left on this recycled view; the branches below then
        // restyle it.
        userView.setValidColor();
        tv_status.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        tv_status.setText("");
        // The arrow follows whether family info is loaded, and the header branch leaves this
        // setting as it is.
        userView.setStatusArrow((FamilyManager.loadFamilyInfo() != null));
        ImageLoader.showWithOptions(activity, hasBind ? mode.bind.bind_avatar : mode.base.avatar, userView.getIconImageView(), imageOptions);
        userView.setSecondContent(getDisplayName(hasBind, mode));
        // Shows the joined unlock-method labels, or an empty string when the user has none.
        userView.setThirdContent(getUnlockMethods(mode));
        if (mode.base.isHead) {
            showHeader();
        } else {
            switch (mode.time.auth_type) {
                case ALWAYS:
                    // The first line is the padded number followed by the type label in brackets,
                    // e.g. id 5 gives "005(" + label + ")".
                    userView.setFirstContent(formatNumber(mode.base.lock_id).append("(").append(ResourceUtil.getString(R.string.doorlock_userlist_status_vail_ever)).append(")"));
                    showValid();
                    break;
                case COUNT:
                    userView.setFirstContent(formatNumber(mode.base.lock_id).append("(").append(ResourceUtil.getString(R.string.doorlock_userlist_status_vail_count)).append(")"));
                    // Only an auth_count of 1 is valid; toAdapterInfo sets 1 for a nonzero status
                    // and 0 for status 0.
                    if(mode.time.auth_count==1){
                        showValid();
                    }else {
                        showInvalid();
                    }
                    break;
                case TIME:
                    userView.setFirstContent(formatNumber(mode.base.lock_id).append("(").append(ResourceUtil.getString(R.string.doorlock_userlist_status_vail_time)).append(")"));
                    // Only the first window is checked, inclusive at both ends; a window ending
                    // before now marks the row invalid.
                    if(mode.time.auth_timeList.get(0).begin_time<= System.currentTimeMillis()
                            &&mode.time.auth_timeList.get(0).end_time>= System.currentTimeMillis()){
                        showValid();
                    }else {
                        showInvalid();
                    }
                    break;
            }
        }

        //分割线
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        // The header row gets a split gap beneath it; other rows reset it to 0 because views are
        // recycled.
        lp.bottomMargin = mode.base.isHead ? ResourceUtil.getDimen(R.dimen.public_interval_split_height) : 0;
    }

    /**
     * Order of preference: bound name, phone, email, then the unknown-name string; unbound users
     * get the nickname or the unknown-name string.
     */
    private String getDisplayName(boolean hasBind, DLockAdapterInfo mode) {
        String name;
        if (hasBind) {
            if (!TextUtils.isEmpty(mode.bind.bind_name)) {
                name = mode.bind.bind_name;
            } else if (!TextUtils.isEmpty(mode.bind.bind_phone)) {
                name = mode.bind.bind_phone;
            } else if (!TextUtils.isEmpty(mode.bind.bind_email)) {
                name = mode.bind.bind_email;
            } else {
                name = ResourceUtil.getString(R.string.doorlock_userlist_unknown_name);
            }
        } else {
            if (!TextUtils.isEmpty(mode.base.nickname)) {
                name = mode.base.nickname;
            } else {
                name = ResourceUtil.getString(R.string.doorlock_userlist_unknown_name);
            }
        }
        return name;
    }

    /**
     * Joins labels for password, fingerprint and card in that order, adding "/" only when
     * something is already in the buffer: password and card alone give "pwd/card", and a single
     * method has no slash. A null or empty list counts as absent.
     */
    private String getUnlockMethods(DLockAdapterInfo mode) {
        StringBuffer strBuffer = new StringBuffer();
        if (null != mode.unlockMethod.pwdList && !mode.unlockMethod.pwdList.isEmpty()) {
            strBuffer.append(ResourceUtil.getString(R.string.doorlock_edit_mode_pwd));
        }
        if (null != mode.unlockMethod.fpList && !mode.unlockMethod.fpList.isEmpty()) {
            if (!TextUtils.isEmpty(strBuffer)) {
                strBuffer.append("/");
            }
            strBuffer.append(ResourceUtil.getString(R.string.doorlock_edit_mode_fp));
        }
        if (null != mode.unlockMethod.cardList && !mode.unlockMethod.cardList.isEmpty()) {
            if (!TextUtils.isEmpty(strBuffer)) {
                strBuffer.append("/");
            }
            strBuffer.append(ResourceUtil.getString(R.string.doorlock_edit_mode_card));
        }
        return strBuffer.toString();
    }

    /**
     * Returns the builder rather than a String so the switch can append the type label; 7 becomes
     * "007", 42 becomes "042".
     */
    private StringBuilder formatNumber(int number) {
        StringBuilder id = new StringBuilder();
        if (number < 10) {
            id.append("00").append(number);
        } else if (number < 100) {
            id.append("0").append(number);
        } else {
            id.append(number);
        }
        return id;
    }


    /**
     * Overrides the switch: the header always shows "001" with the main colour and header label
     * and no type suffix.
     */
    private void showHeader() {
        userView.setValidColor();
        tv_status.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        tv_status.setText(ResourceUtil.getString(R.string.doorlock_userlist_header));
        userView.setFirstContent("001");
    }

    private void showInvalid(){
        userView.setInvalidColor();
        tv_status.setText(ResourceUtil.getString(R.string.doorlock_userlist_status_invail));
    }


    private void showValid(){
        userView.setValidColor();
        tv_status.setText("");
    }

    /**
     * Dims or restores the row content when the adapter's enabled state changes.
     */
    @Override
    protected void onEnabledChanged(boolean enabled) {
        userView.setContentAlpha(enabled);
    }
}
