/*
 * Renders one door-lock user row in the compact layout, with the creation time shown as the third
 * line. createView builds a DoorLockUserView and caches its status text view, so it must run
 * before onBind. onBind rebinds a recycled view: it resets colours, status text, time icon and
 * arrow, fills avatar, padded number, display name and time, then picks header, valid or invalid
 * styling from the authorisation data. The three show helpers override parts of those defaults.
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

import java.text.SimpleDateFormat;
import java.util.Date;

/**Classname SimpleUserItemHolder
 * 功能描述：门锁用户信息列表项
 */
public class SimpleUserItemHolder extends BaseItemHolder<DLockAdapterInfo> {


    private DoorLockUserView userView;
    private TextView tv_status;

    public SimpleUserItemHolder(Activity activity) {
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
        // Only inner rows get a divider; with a single item, position 0 is also the last, so the
        // divider is hidden.
        if (position == 0 || position == items.size() - 1) {
            userView.setDividerVisible(false);
        } else {
            userView.setDividerVisible(true);
        }
        // A bound account supplies both the avatar and the display name; otherwise the lock's own
        // avatar and nickname are used.
        boolean hasBind = mode.bind.hasBind();
        // These defaults undo whatever a previous row left on this recycled view before the
        // branches below restyle it.
        userView.setValidColor();
        tv_status.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        tv_status.setText("");
        userView.setTimeIconVisible(false);
        // The arrow appears only when family info is loaded; the header branch hides it again.
        userView.setStatusArrow((FamilyManager.loadFamilyInfo() != null));
        ImageLoader.showWithOptions(activity, hasBind ? mode.bind.bind_avatar : mode.base.avatar, userView.getIconImageView(), imageOptions);
        userView.setFirstContent(formatNumber(mode.base.lock_id));
        userView.setSecondContent(getDisplayName(hasBind, mode));
        // cTime is in milliseconds because toAdapterInfo multiplies the lock's seconds by 1000.
        Date date = new Date(mode.base.cTime);
        String timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        userView.setThirdTitle("时间:");
        userView.setThirdContent(timeFormat);
        if (mode.base.isHead) {
            showHeader();
        } else {
            switch (mode.time.auth_type) {
                case ALWAYS:
                    showValid();
                    break;
                case COUNT:
                    // toAdapterInfo stores 1 when the user's status is nonzero and 0 otherwise, so
                    // only 1 counts as valid.
                    if(mode.time.auth_count==1){
                        showValid();
                    }else {
                        showInvalid();
                    }
                    break;
                case TIME:
                    // Only the first time window is checked, inclusive at both ends: with begin
                    // 1000, end 5000 and now 3000 the row is valid and shows the clock icon; at
                    // now 6000 it is invalid.
                    if(mode.time.auth_timeList.get(0).begin_time<= System.currentTimeMillis()
                            &&mode.time.auth_timeList.get(0).end_time>= System.currentTimeMillis()){
                        showValid();
                        userView.setTimeIconVisible(true);
                    }else {
                        showInvalid();
                    }
                    break;
            }
        }

        //分割线
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        // The header row gets a split gap below it; other rows set 0 so a recycled header view
        // loses the gap.
        lp.bottomMargin = mode.base.isHead ? ResourceUtil.getDimen(R.dimen.public_interval_split_height) : 0;
    }

    /**
     * Tries the bound name, then phone, then email, then the unknown-name string; an unbound user
     * gets the nickname or the unknown-name string.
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
     * Pads to three digits: 7 gives "007", 42 gives "042", 123 stays "123".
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
     * The header always shows number "001", the main colour and the header label, and has no arrow
     * or time icon.
     */
    private void showHeader() {
        userView.setValidColor();
        tv_status.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
        tv_status.setText(ResourceUtil.getString(R.string.doorlock_userlist_header));
        userView.setTimeIconVisible(false);
        userView.setStatusArrow(false);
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
