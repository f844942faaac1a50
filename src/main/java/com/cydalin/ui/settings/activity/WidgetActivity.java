/*
 * Lets the user switch the widget on or off, view and reorder the chosen devices and scenes, and
 * pick new ones on a separate selection page. initViews loads WidgetPrefs into the toggle and into
 * selectedWidgets, which backs a draggable list. The add buttons first write the current order to
 * preferences and then launch the selection page. That page's comma-joined id string comes back
 * through onActivityResult and replaces the list. Saving checks the count, writes the id string
 * and reloads the quick notification devices. Going back instead restores the id string captured
 * when the page opened, because opening the picker has already overwritten it.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.cydalin.ui.ActivityLauncher;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.notify.QuickNotificationManager;
import com.cydalin.ui.settings.family.ZoneListAdapter;
import com.cydalin.ui.settings.utils.WidgetPrefs;
import com.cydalin.ui.view.AddHintView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.zone.adapter.ItemMoveListener;
import com.cydalin.ui.zone.adapter.ZoneSwipeCallback;

import java.util.Collections;
import java.util.List;

/**
 * 插件设置页面
 */
public class WidgetActivity extends BaseSpotmauActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RecyclerView widgetList;
    private AddHintView addHintView;
    private SettingItemView switchItem;
    private RelativeLayout hintLayout;
    private ZoneListAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the activity, so runnables posted here run
     * on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Holds DeviceBase and ControlScene objects; it is handed to the adapter at creation and again
     * after each selection.
     */
    private List<Object> selectedWidgets;//选中的widget
    /**
     * Comma-joined id string read at startup; onBackPressed writes it back to undo a save made
     * before the picker was opened.
     */
    private String originalSwitchValue;//原始设置的widget ids

    @Override
    public int getLayoutId() {
        return R.layout.activity_widget_settings;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        initViews();
    }

    private void initViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_widget_titlebarview);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.widget_title), ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType,View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn:
                        saveAndExit();
                        break;
                    default:
                        break;
                }
            }
        });

        hintLayout = (RelativeLayout) findViewById(R.id.rl_widget_hint);
        switchItem = (SettingItemView) findViewById(R.id.siv_widget_siwtch);
        ToggleButton toggleButton = switchItem.getSwitchToggleButton();
        // The toggle starts from the stored flag; a change stays only in the view until
        // saveAndExit writes it.
        toggleButton.setChecked(WidgetPrefs.isWidgetShown());
        toggleButton.setOnCheckedChangeListener(this);

        widgetList = (RecyclerView) findViewById(R.id.rv_widget_list);
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        widgetList.setNestedScrollingEnabled(false);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        widgetList.setLayoutManager(manager);

        // Captured before anything on this page can change the preference, so back navigation can
        // restore it.
        originalSwitchValue = WidgetPrefs.getWidgetCommonId();
        selectedWidgets = WidgetPrefs.updateWidgetItems(WidgetPrefs.getWidgetCommonId());
        // The helper drives drag gestures through ZoneSwipeCallback and is also given to the
        // adapter.
        ItemTouchHelper helper = new ItemTouchHelper(createDragCallback());
        helper.attachToRecyclerView(widgetList);
        adapter = new ZoneListAdapter(this, selectedWidgets, helper);
        widgetList.setAdapter(adapter);

        addHintView = (AddHintView) findViewById(R.id.add_widget_add);
        ImageView addView = (ImageView) findViewById(R.id.iv_widget_add);
        addHintView.setOnClickListener(this);
        addView.setOnClickListener(this);

        // At startup the list and hint follow the stored flag; after that, the toggle listener
        // controls them.
        setHintVisible(WidgetPrefs.isWidgetShown());

        // The add hint shows only when nothing is selected.
        setAddVisible(CollectionUtils.isEmpty(selectedWidgets));
    }

    private void setHintVisible(boolean visible) {
        hintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        widgetList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void saveAndExit() {
        WidgetPrefs.initWidget();
        // The toggle state is written first and then read back, so the branch below follows what
        // the user chose.
        WidgetPrefs.setWidgetShown(switchItem.getSwitchToggleButton().isChecked());
        // When switched off, the selection is discarded by clearing the ids, however many entries
        // were picked.
        if(!WidgetPrefs.isWidgetShown()){
            WidgetPrefs.setWidgetCommonId("");
            QuickNotificationManager.getInstance().reloadDevices();
            finish();
            return;
        }

        if (selectedWidgets != null && !selectedWidgets.isEmpty()) {
            // More than four entries blocks saving: with five selected, the error toast shows and
            // the page stays open so the user can remove some.
            if (selectedWidgets.size() > 4) {
                showTipToast(R.string.widget_add_err);
            } else {
                saveWidgetIds(selectedWidgets);
                QuickNotificationManager.getInstance().reloadDevices();
                finish();
            }
        } else {
            // With the widget on but nothing selected, an empty id string is saved.
            WidgetPrefs.setWidgetCommonId("");

            QuickNotificationManager.getInstance().reloadDevices();
            finish();
        }
    }

    /**
     * Joins the ids of DeviceBase items and the sceneIds of ControlScene items in list order, and
     * skips other types. For example, device 12 then scene 7 gives "12,7,", and the trailing comma
     * is then removed, leaving "12,7".
     */
    private void saveWidgetIds(List<Object> dataObjs) {
        if (dataObjs == null || dataObjs.isEmpty()) {
            WidgetPrefs.setWidgetCommonId("");
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (Object obj : dataObjs) {
            if (obj instanceof DeviceBase) {
                sb.append(((DeviceBase) obj).id);
                sb.append(",");
            }
            if (obj instanceof ControlScene) {
                sb.append(((ControlScene) obj).sceneId);
                sb.append(",");
            }
        }
        sb.delete(sb.length() - 1, sb.length());
        WidgetPrefs.setWidgetCommonId(sb.toString().trim());
    }

    public void setAddVisible(boolean visible) {
        addHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves swap entries in the adapter's own list, so the new order is what saveWidgetIds later
     * reads.
     */
    private ItemTouchHelper.Callback createDragCallback() {
        return new ZoneSwipeCallback(new ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                if (adapter == null) {
                    return;
                }

                List<Object> items = adapter.getItems();

                if (items == null || items.size() <= 0) {
                    return;
                }

                // Only the target index is checked; a target outside the list is ignored rather
                // than swapped.
                if (toPosition >= items.size() || toPosition < 0) {
                    return;
                }

                Collections.swap(items, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The full refresh is posted rather than run inside the callback, so it happens on
                // a later pass of the message queue, after clearView has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only visibility changes here; the preference is untouched until the save button is
        // pressed.
        if (isChecked) {
            setHintVisible(true);
        } else {
            setHintVisible(false);
        }
        UsageLogger.uploadBehaviorEvent("geren", "geren-widget", isChecked ? "geren-widget-kaiqi" : "geren-widget-guanbi", 1, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_widget_add:
            case R.id.iv_widget_add:
                // This is the same limit as saving: with more than four entries, the picker is not
                // opened.
                if (selectedWidgets != null && selectedWidgets.size() > 4) {
                    showTipToast(R.string.widget_add_err);
                } else {
                    // Persists the current, possibly reordered list before leaving, which is why
                    // onBackPressed must restore originalSwitchValue.
                    saveWidgetIds(adapter.getItems());
                    // This request code must match the case handled in onActivityResult.
                    ActivityLauncher.openWidgetSelect(this, 0x7e4);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as the picker finishing without a selection, leaves the
        // current list as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x7e4:
                    if (data != null) {
                        String commonIds = data.getStringExtra("common_id_list");
                        // The returned string replaces the list, and both the add hint and the
                        // adapter are refreshed from it.
                        selectedWidgets = WidgetPrefs.updateWidgetItems(commonIds);
                        setAddVisible(CollectionUtils.isEmpty(selectedWidgets));
                        adapter.setItems(selectedWidgets);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Undoes the id write made when the picker was opened; the toggle flag is written only by
        // saveAndExit, so it needs no restoring here.
        WidgetPrefs.setWidgetCommonId(originalSwitchValue);
        super.onBackPressed();
    }
}
