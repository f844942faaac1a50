/*
 * Creates a new zone from a typed name and an optional set of family members. onCreate starts an
 * asynchronous fetch of the current home's members. Members not flagged as family header become
 * ContactInfo rows in the member adapter, and the member section stays hidden until that list is
 * non-empty. Save runs createZone, which rejects an empty name and then asks the device scene
 * manager to create the zone with the selected members. On code 200 it closes this form and opens
 * the new zone's detail screen.
 */
package com.cydalin.ui.group.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.home.model.ContactInfo;
import com.cydalin.business.home.model.GroupBindUser;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceGroup;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.group.CreateRoomHintDialog;
import com.cydalin.ui.group.adapter.ZoneMemberAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupCreateActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private ClearableEditText nameInput;
    private RecyclerView memberList;
    private ViewGroup memberContainer;
    private ZoneMemberAdapter memberAdapter;
    /**
     * Starts empty so that the first refreshMemberVisibility call, made before the fetch returns,
     * hides the member section. A successful fetch with a non-null result replaces the list as a
     * whole.
     */
    private List<ContactInfo> members = new ArrayList();

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_create;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        this.titlebar = (CustomTitlebar)this.findViewById(R.id.tb_zone_create);
        this.titlebar.showTitleAndRight(ResourceUtil.getString(R.string.room_detail_create_name), ResourceUtil.getString(R.string.str_gobal_save));
        this.titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View view) {
                if (btn == CustomTitlebar.ButtonType.LeftimgBtn) {
                    GroupCreateActivity.this.finish();
                } else if (btn == CustomTitlebar.ButtonType.RighttvBtn) {
                    GroupCreateActivity.this.createZone();
                }

            }
        });
        this.memberContainer = (ViewGroup)this.findViewById(R.id.ll_zonecreate_member);
        this.memberList = (RecyclerView)this.findViewById(R.id.rv_zonecreate_member);
        this.nameInput = (ClearableEditText)this.findViewById(R.id.et_zone_create);
        this.nameInput.getEditText().setHint(R.string.zone_create_empty_name_hint);
        TextView textView = (TextView)this.findViewById(R.id.tv_zone_add_hint);
        // The span covers the hint text from 0 to its full length, so a tap anywhere on it opens
        // the add-hint dialog.
        SpannableString spanableInfo = new SpannableString(textView.getText());
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                GroupCreateActivity.this.showAddHintDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the app's main color and underlined instead of in the
                // default link style.
                ds.setColor(GroupCreateActivity.this.getResources().getColor(R.color.public_color_main));
                ds.setUnderlineText(true);
            }
        }, 0, spanableInfo.length(), 33);
        // A color of 0 is fully transparent ARGB, so pressing the link leaves no highlight box
        // behind it.
        textView.setHighlightColor(0);
        textView.setText(spanableInfo, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Typing is capped at 10 UTF-16 characters, so createZone never receives a longer name
        // from this field.
        this.nameInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        this.setupMemberList();
    }

    private void setupMemberList() {
        this.memberAdapter = new ZoneMemberAdapter(this, -1);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        this.memberList.setLayoutManager(lm);
        this.memberList.setAdapter(this.memberAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadMembers uses memberContainer and memberAdapter, so both must already exist from
        // initData.
        this.loadMembers();
    }

    private void createZone() {
        String name = this.nameInput.getText().toString();
        // An empty name stops here with a toast, and no request is sent.
        if(StringUtils.isEmpty(name)){
            ToastUtils.showShort(this,ResourceUtil.getString(R.string.room_detail_name_empty));
            return;
        }
        this.showMessage(ResourceUtil.getString(R.string.room_detail_create_ing));
        // The selected members are read at the moment Save is tapped, not when the list was
        // filled.
        ComponentLocator.getDeviceSceneManager().createZone(name, this.getSelectedUsers(), new ResultCallback<DeviceGroup>() {
            @Override
            public void onResultCallback(int retcode, DeviceGroup result) {
                GroupCreateActivity.this.showLoading();
                if (retcode != 200) {
                    GroupCreateActivity.this.showError(ResourceUtil.getString(R.string.room_detail_create_failed));
                } else {
                    GroupCreateActivity.this.showError(ResourceUtil.getString(R.string.room_detail_create_succ));
                    // Finishing before opening the detail screen takes this form off the back
                    // stack, so Back from the detail screen skips it.
                    GroupCreateActivity.this.finish();
                    // result is read only on the 200 path, where it supplies the new zone's
                    // groupId.
                    ActivityLauncher.openGroupDetail((Context) GroupCreateActivity.this, result.groupId);
                    // The behavior event is logged only after a successful create.
                    UsageLogger.uploadBehaviorEvent("quyu", "quyu-tianjia", "quyu-tianjia", 1, null);
                }

            }
        });
    }

    private void loadMembers() {
        // The first call runs with the empty initial list, so the section stays hidden while the
        // fetch is in flight.
        this.refreshMemberVisibility();
        this.showMessage(ResourceUtil.getString(R.string.room_member_req_ing));
        FamilyServiceHolder.getService().getCurrentHomeMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int retcode, List<FamilyMemberInfo> result) {
                GroupCreateActivity.this.showLoading();
                if (retcode != 200) {
                    GroupCreateActivity.this.showError(ResourceUtil.getString(R.string.room_member_req_failed));
                } else {
                    if (result != null) {
                        // The list is rebuilt from scratch rather than appended to. A null result
                        // leaves the earlier list in place.
                        GroupCreateActivity.this.members = new ArrayList();
                        Iterator iterator = result.iterator();

                        while(iterator.hasNext()) {
                            FamilyMemberInfo info = (FamilyMemberInfo)iterator.next();
                            if (!info.isFamilyHeader()) {
                                // The first ContactInfo argument is 0 here, while the detail
                                // screen passes the zone's groupId in that position.
                                ContactInfo member = new ContactInfo(0, info.name, info.phone, info.email, info.avatar, info.user_id);
                                GroupCreateActivity.this.members.add(member);
                            }
                        }
                    }

                    // This runs on every 200 response, including a null result, so the section
                    // reflects whatever members now holds.
                    GroupCreateActivity.this.refreshMemberVisibility();
                }

            }
        });
    }

    private void refreshMemberVisibility() {
        // A non-empty list is pushed into the adapter again each time, replacing what it showed
        // before.
        if (this.members != null && !this.members.isEmpty()) {
            this.memberContainer.setVisibility(View.VISIBLE);
            this.memberAdapter.setMembers(this.members);
        } else {
            this.memberContainer.setVisibility(View.GONE);
        }

    }

    private List<GroupBindUser> getSelectedUsers() {
        List<ContactInfo> selected = this.memberAdapter.getSelectedMembers();
        List<GroupBindUser> users = new ArrayList();
        if (selected != null) {
            Iterator iterator = selected.iterator();

            while(iterator.hasNext()) {
                ContactInfo info = (ContactInfo)iterator.next();
                // Each selected contact becomes a GroupBindUser carrying its userId and the fixed
                // value 10. No selection yields an empty list, never null.
                users.add(new GroupBindUser(info.userId, 10));
            }
        }

        return users;
    }

    private void showAddHintDialog() {
        CreateRoomHintDialog dialog = new CreateRoomHintDialog();
        dialog.show(this.getSupportFragmentManager(), "AddHintDialog");
    }
}
