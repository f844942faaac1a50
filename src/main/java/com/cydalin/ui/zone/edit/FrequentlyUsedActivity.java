/*
 * Lets the user pick which devices and scenes are shown as frequently used, and saves the choice
 * when leaving the screen. initData sets up the title bar and puts a FrequentlyUsedAdapter on the
 * RecyclerView. The title-bar back button and the system back key both go through saveSettings,
 * which passes the adapter's selected items to HomeZoneManager. The save callback closes the
 * screen when the status code is 200. initData must have created the adapter before saveSettings
 * can run.
 */
package com.cydalin.ui.zone.edit;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.support.ProgressDialogHelper;
import com.cydalin.ui.view.CustomTitlebar;

public class FrequentlyUsedActivity extends BaseSpotmauActivity {
    private RecyclerView recyclerView;
    private FrequentlyUsedAdapter adapter;
    private ProgressDialogHelper toolbarHelper;
    @Override
    public void initData() {
        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(getString(R.string.default_zone_set_common));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View item) {
                switch (type) {
                    case LeftimgBtn:
                        // finish is called here whatever the save result is, so leaving by the
                        // title-bar button closes the screen even when the save fails.
                        saveSettings();
                        finish();
                        break;

                    default:
                        break;

                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        adapter = new FrequentlyUsedAdapter(this);
        recyclerView.setAdapter(adapter);
        // The item count covers category rows, separators and shown children. For example, a
        // single zone with one child gives 2 rows, because the last zone gets no separator. At 2
        // rows or fewer, the right title-bar button is greyed out and disabled.
        if(adapter.getItemCount() <= 2) {
            titlebar.setRightTxtColor(R.color.public_color_text_offline);
            titlebar.setRightEnable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHelper = new ProgressDialogHelper(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never closes the screen. Only
        // the success branch of the save callback finishes it; after a failure the screen stays
        // open with the failure toast.
        saveSettings();
    }

    private void saveSettings() {
        HomeZoneManager.getInstance().saveHomeZoneItems(adapter.getSelectedItems(),false,new ResultCallback() {
            @Override
            public void onResultCallback(int statusCode, Object resultObj) {
                // resultObj is cast to Boolean here, so the manager must return a Boolean (or
                // null) as its result object.
                onSaveResult(statusCode, (Boolean) resultObj);
            }
            public void onSaveResult(int statusCode, Boolean isHasNewNotice) {
                // A status of 200 shows the success toast and finishes. Any other code only shows
                // the failure toast.
                if (200 == statusCode) {
                    ToastUtils.showShort(FrequentlyUsedActivity.this, "设置成功");
                    finish();
                } else {
                    ToastUtils.showShort(FrequentlyUsedActivity.this, "设置失败");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.zone_activity_frequently_used;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the screen talks to HomeZoneManager directly.
        return null;
    }
}
