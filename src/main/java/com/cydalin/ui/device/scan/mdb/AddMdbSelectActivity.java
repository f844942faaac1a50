/*
 * Lets the user choose between two MDB add flows: onTouchMDB opens the add device guide for the
 * MDB category, and onNoTouchMDB opens the device setup with the MDB id. Both handlers take a
 * View, the signature Android needs for handlers named in a layout's android:onClick attribute;
 * this class doesn't register them in code.
 */
package com.cydalin.ui.device.scan.mdb;

import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

/*
  选择MDB设备的添加方式
 */

public class AddMdbSelectActivity extends BaseSpotmauActivity {

    @Override
    public int getLayoutId() {
        return R.layout.mdb_add_select_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.mdb_add_select_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                // Only the back arrow is handled, and it just finishes; other title bar buttons
                // are ignored.
                switch(type){
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    public void onTouchMDB(View v) {
        ActivityLauncher.openAddDeviceGuide(this, CategoryType.MDB);
    }

    public void onNoTouchMDB(View v) {
        startNoTouchSetup();
    }

    private void startNoTouchSetup() {
        ActivityLauncher.openAddDeviceSetup(this, null, CategoryType.MDB.id, true);
    }

}
