/*
 * Hosts a ZoneBatchBindFragment in which the user picks devices and scenes, and reports the pick
 * back to the caller. The fragment delivers its current choice through onResult, which the
 * activity only stores; nothing is returned until back is pressed. At that point a comma-joined
 * string of device ids followed by scene ids is sent as "common_id_list" with RESULT_OK. If
 * onResult never fired, the page just finishes with no result.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.fragment.ZoneBatchBindFragment;

import java.util.List;

/**
 * 插件选择页面
 */
public class WidgetSelectActivity extends BaseSpotmauActivity implements ZoneBatchBindFragment.BindResultListener {
    /**
     * Set by the first onResult call and never cleared, so back stays a plain finish only while
     * the fragment has reported nothing.
     */
    private boolean hasSelection;
    /**
     * Keyed "dev_list" and "scene_list", as read by saveSelection.
     */
    private ArrayMap<String, List> selectedItems;

    @Override
    public int getLayoutId() {
        return R.layout.activity_widget_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_widget_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.widget_select_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType,View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });

        //设备列表页面
        // After the activity is recreated, the fragment manager has already restored the fragment.
        ZoneBatchBindFragment restored = (ZoneBatchBindFragment) getSupportFragmentManager().findFragmentById(R.id.fl_widget_select_content);
        final ZoneBatchBindFragment fragment = restored != null ? restored : ZoneBatchBindFragment.newInstance(-1);
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_widget_select_content, fragment).commitAllowingStateLoss();
        }
        // Whether the fragment is new or restored, it is given this instance as its listener.
        fragment.setListener(this);
        fragment.setSelectAll(true);
    }

    @Override
    public void onBackPressed() {
        // With no report from the fragment, the caller gets no RESULT_OK and keeps its current
        // list.
        if (!hasSelection) {
            finish();
        } else {
            saveSelection();
        }
    }

    private void saveSelection() {
        StringBuffer sb = new StringBuffer();
        List devs = selectedItems.get("dev_list");
        List scenes = selectedItems.get("scene_list");
        // When both lists are empty, the result carries a null id string.
        if ((devs == null || devs.isEmpty()) && (scenes == null || scenes.isEmpty())) {
            returnResult(null);
        } else {
            // Devices come first, then scenes; for example, devices 3 and 5 and scene 9 give
            // "3,5,9,", and the last comma is then deleted.
            for (DeviceBase base : (List<DeviceBase>) devs) {
                sb.append(base.id);
                sb.append(",");
            }

            for (ControlScene scene : (List<ControlScene>) scenes) {
                sb.append(scene.sceneId);
                sb.append(",");
            }
            sb.delete(sb.length() - 1, sb.length());
            returnResult(sb.toString().trim());
        }
    }

    private void returnResult(String commonIds) {
        Intent data = new Intent();
        data.putExtra("common_id_list", commonIds);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResult(boolean isChecked, ArrayMap<String, List> items) {
        hasSelection = true;
        this.selectedItems = items;
    }
}
