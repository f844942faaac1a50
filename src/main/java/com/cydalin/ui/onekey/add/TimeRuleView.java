/*
 * Lists the current scene's time rules and run delay and lets permitted users change them. Tapping
 * the add button or the empty-list hint opens a menu to add a time range or a time point, and
 * tapping an entry edits it. Both paths start an editor activity for a result under request code
 * 3001, and the delay row opens a picker dialog. The can-add checks keep ranges and points from
 * mixing and tie them to the scene's triggers. Permission is computed once at inflation from
 * SceneManager's current scene.
 */
package com.cydalin.ui.onekey.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.main.ComponentLocator;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.time.SceneTimeAdapter;
import com.cydalin.ui.onekey.time.SceneTimePointActivity;
import com.cydalin.ui.onekey.time.SceneTimeRuleActivity;
import com.cydalin.ui.usr.utils.ListPopupMenu;

/**
 * 智能场景时间展示
 */
public class TimeRuleView extends LinearLayout implements View.OnClickListener {

    private View timeLayout;
    private LinearLayout delayLayout;
    private TextView delayText;
    private ListView timeList;
    private ImageView addButton;
    private View hintView;
    private Activity activity;

    private SceneTimeAdapter adapter;

    private ControlScene scene;

    private boolean hasPermission;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is cast to Activity here, so this view must be inflated in an Activity;
        // showDelayDialog further needs a BaseSpotmauActivity.
        this.activity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Read once from SceneManager's current scene, so a current scene must exist before
        // inflation.
        hasPermission = computePermission();

        timeLayout = findViewById(R.id.layout_time);
        delayLayout = (LinearLayout) findViewById(R.id.llRunDelay);
        delayText = (TextView) findViewById(R.id.tvDelay);
        timeList = (ListView) findViewById(R.id.time_list_view);
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries without trig_end_time are time points and the rest are time ranges; the
                // tapped position becomes the index to edit. No permission check happens here,
                // because the open methods do it.
                if (adapter.getTimePoint(position).trig_end_time == null) {
                    openTimePoint(position); // 时间点
                } else {
                    openTimeRule(position); // 其他
                }
            }
        });
        addButton = (ImageView) findViewById(R.id.image_add_time);
        hintView = findViewById(R.id.rl_time_rule_hint);
        hintView.setOnClickListener(this);
        addButton.setOnClickListener(this);

        delayLayout.setOnClickListener(this);
        adapter = new SceneTimeAdapter(activity, timeList);
        timeList.setAdapter(adapter);

        // Without permission, only the delay arrow is hidden here; taps are refused in onClick.
        if (!hasPermission) {
            findViewById(R.id.image_delay_arrow).setVisibility(GONE);
        }
    }

    public void setScene(ControlScene scene) {
        this.scene = scene;
        // 只支持一键手动
        timeLayout.setVisibility(scene.isSureOneKeyCtrl ? GONE : VISIBLE);
        addButton.setVisibility(VISIBLE);
        timeList.setVisibility(VISIBLE);
        // The adapter shows the scene's timing list, and the hint is updated only after this list
        // is set.
        adapter.setTimePoints(scene.getTimingV2());
        timeList.setFocusable(false);

        showDelay(scene);

        refreshHintVisibility();
    }

    /**
     * Hint visibility follows the adapter's count, so this must be called again whenever the
     * adapter's list changes.
     */
    public void refreshHintVisibility() {
        //当前timerules为0的时候设置点击区显示
        hintView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
    }


    private void showDelay(ControlScene scene) {
        if (scene.delay > 0) {
            delayText.setText(ResourceUtil.getString(R.string.onekey_edit_run_nodelay));
        } else {
            delayText.setText(scene.delay + ResourceUtil.getString(R.string.second));
        }
        // Worked values: 0 or less gives the no-delay text; 45 gives "45" plus the second unit; 90
        // gives "1" plus the minute unit, because the division truncates.
        if (scene.delay <= 0) {
            delayText.setText(ResourceUtil.getString(R.string.onekey_edit_run_nodelay));
        } else if (scene.delay < 60) {
            delayText.setText(scene.delay + ResourceUtil.getString(R.string.second));
        } else {
            delayText.setText(scene.delay / 60 + ResourceUtil.getString(R.string.minute));
        }
    }


    @Override
    public void onClick(View view) {
        if (hasPermission) {
            switch (view.getId()) {
                case R.id.image_add_time:
                case R.id.rl_time_rule_hint:
                    // At most 10 timing entries are allowed: at 10 a toast replaces the menu, and
                    // a null list counts as empty.
                    if (scene.getTimingV2() != null && scene.getTimingV2().size() >= 10) {
                        Toast.makeText(activity, R.string.onekey_edit_add_timepoint_invalidate, Toast.LENGTH_SHORT).show();
                    } else {
                        showTimeMenu(view);
                    }
                    break;
                case R.id.llRunDelay:
                    showDelayDialog();
                    break;
            }
        } else {
            Toast.makeText(activity, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择延时时间
     */
    private void showDelayDialog() {
        DelayPickerDialog dialog = new DelayPickerDialog();
        dialog.setCallback(new ResultCallback<ControlScene>() {
            @Override
            public void onResultCallback(int requestCode, final ControlScene info) {
                // The label is refreshed from the scene that the dialog passes back.
                showDelay(info);
            }
        });
        dialog.show(((BaseSpotmauActivity) activity).getSupportFragmentManager(), "SceneDelayTimeDialog");

    }

    /**
     * 选择时间段、时间点
     */
    private void showTimeMenu(View targetView) {
        final ListPopupMenu menu = new ListPopupMenu(activity);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Item 0 adds a time range and item 1 a time point. Adding passes index
                        // -1, while list taps pass the entry's position.
                        if (canAddTimeRange(scene, true)) {
                            openTimeRule(-1);
                        }
                        break;
                    case 1:
                        if (canAddTimePoint(scene)) {
                            openTimePoint(-1);
                        }
                        break;
                }
                menu.dismiss();
            }
        });
        // The second argument is 1 when a range may be added and 0 otherwise, checked without
        // toasts; toasts appear only once an item is picked.
        menu.setData(activity.getResources().getStringArray(R.array.scene_edit_time_menu), canAddTimeRange(scene, false) ? 1 : 0);
        menu.showAtBottom(targetView);
    }

    /**
     * Ranges and points never coexist. When the scene has no timing yet, a range needs at least
     * one trigger, while a point needs none; so a scene with no timing and no triggers can only
     * get a time point.
     */
    private boolean canAddTimeRange(ControlScene scene, boolean callToast) {
        ControlScene.TimeMode mode = ControlScene.getTimeMode(this.scene);
        if (mode == ControlScene.TimeMode.POINT) {
            if (callToast)
                Toast.makeText(activity, R.string.scene_add_time_not_coexist, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mode == ControlScene.TimeMode.NONE && hasNoTrigger(scene)) {
            if (callToast)
                Toast.makeText(activity, R.string.scene_time_point_only, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Mirror of canAddTimeRange that always toasts on refusal: it refuses when ranges exist, or
     * when there is no timing and the scene has triggers.
     */
    private boolean canAddTimePoint(ControlScene scene) {
        ControlScene.TimeMode mode = ControlScene.getTimeMode(this.scene);
        if (mode == ControlScene.TimeMode.RANGE) {
            Toast.makeText(activity, R.string.scene_add_time_not_coexist, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mode == ControlScene.TimeMode.NONE && !hasNoTrigger(scene)) {
            Toast.makeText(activity, R.string.scene_time_range_only, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean hasNoTrigger(ControlScene scene) {
        return scene.getTrigger() == null || scene.getTrigger().isEmpty();
    }

    /**
     * 新增或编辑时间段
     */
    private void openTimeRule(int timeRuleIndex) {
        // List taps arrive here without an earlier permission check, so this guard is what blocks
        // them; the result returns to the activity under request code 3001.
        if (!hasPermission) {
            return;
        }
        Intent intent = new Intent(activity, SceneTimeRuleActivity.class);
        intent.putExtra("INDEX", timeRuleIndex);
        activity.startActivityForResult(intent, 3001);
    }

    /**
     * 新增或编辑时间点
     */
    private void openTimePoint(int timePointIndex) {
        // Same guard and request code as openTimeRule, so the activity receives 3001 for both
        // kinds of editor.
        if (!hasPermission) {
            return;
        }
        Intent intent = new Intent(activity, SceneTimePointActivity.class);
        intent.putExtra("INDEX", timePointIndex);
        activity.startActivityForResult(intent, 3001);
    }

    public void setOnTimeRuleDeleteListener(SceneTimeAdapter.OnSceneChangeListener listener) {
        // The adapter is created in onFinishInflate, so this must be called after inflation.
        adapter.setSceneChangeListener(listener);
    }

    /**
     * Same rule as in SceneInfoView: the family head, an unsaved scene (sceneId < 0) while the
     * user manages any zone, or a user who manages the scene's zone.
     */
    private boolean computePermission() {
        ControlScene scene = SceneManager.getInstance().getCurrentScene();
        return FamilyManager.isFamilyHead() ||
                (scene.sceneId < 0 && ComponentLocator.getDeviceSceneManager().hasManagedZone()) ||
                ComponentLocator.getDeviceSceneManager().isZoneManager(ComponentLocator.getDeviceSceneManager().getZoneOfScene(scene.sceneId));
    }
}
