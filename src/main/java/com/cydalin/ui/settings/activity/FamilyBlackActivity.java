/*
 * Shows a family's blacklist in a list, switching between the list and an empty view by whether
 * any entries are present. The family id comes from the "family_id" extra, falling back to the
 * current family, and is exposed through getFamilyId. updateMembers is public and not called in
 * this class; it swaps in a new list and refreshes the view. The controller created in
 * initListener is returned as this screen's presenter.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.settings.family.BlacklistAdapter;
import com.cydalin.ui.settings.presenter.FamilyBlackController;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class FamilyBlackActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private LinearLayout listContainer;
    private ListView listView;

    private List<FamilyMemberInfo> members;
    private BlacklistAdapter adapter;

    private FamilyBlackController presenter;

    /**
     * Family whose blacklist is shown.
     */
    private int familyId; // 家ID

    @Override
    public int getLayoutId() {
        return R.layout.activity_familyblack;
    }

    private AddDeviceView emptyView;

    @Override
    public void initData() {
        readFamilyId();
        // Starts empty so the first updateEmptyState shows the empty view until members arrive.
        members = new ArrayList<>();
        titlebar = (CustomTitlebar) findViewById(R.id.tb_blacklist_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.familyblack_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Every title-bar button closes the screen, whatever its type.
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_blacklist_list);
        // The adapter receives the presenter field as it stands when this line runs.
        adapter = new BlacklistAdapter(this, members, presenter);
        listView.setAdapter(adapter);
        listContainer = (LinearLayout) findViewById(R.id.ll_blacklist_list);
        emptyView = (AddDeviceView) findViewById(R.id.layout_empty);
        // The add button is hidden; the empty view here only marks an empty list.
        emptyView.setAddBtnVisibility(View.GONE);
        updateEmptyState();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void initListener() {

        presenter = new FamilyBlackController(this);
    }

    /**
     * Replaces the list reference and pushes it into the adapter before recomputing visibility; a
     * null list shows the empty view.
     */
    public void updateMembers(List<FamilyMemberInfo> list) {
        members = list;
        adapter.setMembers(members);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Null and size zero both count as empty.
        if (members != null && members.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void readFamilyId() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to FamilyManager.getId() both when there is no intent and when the extra
            // is absent.
            familyId = intent.getIntExtra("family_id", FamilyManager.getId());
        } else {
            familyId = FamilyManager.getId();
        }
    }

    public int getFamilyId() {
        return familyId;
    }
}
