/*
 * Lets the user pick which device should trigger a one-key scene. initData reads the trigger
 * indexes and the scene-mode flag from the launching intent, then fills the list through
 * TriggerDeviceAdapter, passing the scene-mode flag as the adapter's switch for hiding devices
 * already in use. When a row is chosen, onItemSelected does one of two things. For a device row it
 * forwards the device and trigger indexes to OneKeyTriggerActivity so the condition can be edited.
 * For the placeholder "no trigger" row it marks the current scene instead. In both cases the
 * picker then closes.
 */
package com.cydalin.ui.onekey.trigger;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;
import com.cydalin.ui.view.CustomTitlebar;

//增加一键触发的设备选择

public class OnekeyAddTriggerActivity extends BaseSpotmauActivity implements TriggerDeviceAdapter.OnItemSelectListener {

    /**
     * 上下文*
     */
    private Context context;

    /***
     * 触发条件的一级索引和子索引
     */
    private int triggerRoot = -1;
    private int triggerChild = -1;
    /***
     * 是否是场景模式的添加
     */
    private boolean isSceneMode = false;    //是否是场景模式

    private RecyclerView recyclerView;
    private TriggerDeviceAdapter adapter;
    private CustomTitlebar titleBar;


    /**
     * 初始化数据*
     */
    @Override
    public void initData() {
        context = this;
        // Both default to -1 when the extras are absent; they are not used here, only passed on to
        // the editor.
        triggerRoot = getIntent().getIntExtra("trigger_root",-1);
        triggerChild = getIntent().getIntExtra("trigger_child",-1);
        // When true, the adapter hides devices already referenced by the current scene's triggers.
        isSceneMode = getIntent().getBooleanExtra("scene_mode",false);

        titleBar = (CustomTitlebar) findViewById(R.id.tb_addtrigger_titlebar);
        titleBar.showBackAndTitle(ResourceUtil.getString(R.string.onekey_addtrigger_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_addtrigger_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TriggerDeviceAdapter(this,isSceneMode);
        adapter.setOnItemSelectListener(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initListener() {

    }

    /**
     * 页面布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addtrigger;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onItemSelected(int position, TriggerDeviceAdapter.TriggerItem item) {
        if (!item.isNoTrigger) {
            Intent intent = new Intent(context, OneKeyTriggerActivity.class);
            intent.putExtra("device_id", item.device.id);
            intent.putExtra("product_id",item.device.productId);
            intent.putExtra("extend_name",item.extendName);
            intent.putExtra("trigger_root", triggerRoot);
            intent.putExtra("trigger_child", triggerChild);
            // The add type is forwarded unchanged, defaulting to 1 (add a first-level trigger)
            // when absent, whereas the editor itself would default to 0 (edit an existing
            // trigger).
            intent.putExtra("trigger_add_type",getIntent().getIntExtra("trigger_add_type",1));
            startActivity(intent);
        } else {
            // The placeholder row marks the scene only when it has no triggers yet; a scene that
            // already has triggers is left unchanged.
            ControlScene scene = SceneManager.getInstance().getCurrentScene();
            if (scene != null) {
                if ((scene.getTrigger() == null || scene.getTrigger().isEmpty())) {
                    scene.isSureOneKeyCtrl = true;
                }
            }
        }
        // Finishing right after startActivity drops the picker from the back stack, so leaving the
        // editor returns to the screen that opened the picker.
        finish();
    }
}
