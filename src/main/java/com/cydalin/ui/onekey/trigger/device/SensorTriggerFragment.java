/*
 * Shows one checkable row per trigger status of a water, gas or smoke sensor and writes the single
 * chosen status back into the IntelligentBean handed in as an argument. initViews reads the bean,
 * picks a tag from the device category and asks SceneTrigger for the status labels. It inflates
 * one SettingItemView per label into the root view and checks the label that matches the bean's
 * first condition. Each click toggles that row and unchecks the others, then replaces the bean's
 * conditions with the one for the checked label, or with none.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

/** 单项选择的Fragment*/
public class SensorTriggerFragment extends BaseFragment {
    /**
     * Rows in label order; uncheckOthers walks this list so that at most one row stays checked.
     */
    private List<SettingItemView> itemViews;
    private IntelligentBean bean;

    /**
     * The bean travels as a Serializable under "intelligent_bean", the same key initViews reads
     * back, so both places must agree.
     */
    public static SensorTriggerFragment newInstance(IntelligentBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intelligent_bean", bean);
        SensorTriggerFragment fragment = new SensorTriggerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_sensor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    private void initViews(View view) {
        if (getArguments() != null) {
            bean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        }
        // Without a bean no rows or click handlers are created, so saveSelection is never reached
        // with a null bean.
        if (bean == null) return;
        // The device must be known to DeviceCenter, since its category is read straight from the
        // result.
        final CategoryType categoryType = DeviceCenter.getInstance().getDevice(bean.dev_id).category;

        // 触发项数据
        final String triggerTag = getSensorTag(categoryType);
        List<String> list = SceneTrigger.getTriggerStatusList(categoryType, triggerTag);
        int itemCount = list.size();
        // 创建数据视图
        itemViews = new ArrayList<>(itemCount);
        // Resolved once before the loop; the row whose label equals this text starts out checked.
        String selectTrigger = findTriggerStatus(categoryType, triggerTag);
        for (int i = 0; i < itemCount; ++i) {
            // The root view is passed only for layout parameters (attachToRoot is false), and the
            // row is added to it by hand at the end of the loop, so the root must be a ViewGroup.
            SettingItemView itemView = (SettingItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_trgger_lock_select_item, (ViewGroup) view, false);
            itemViews.add(itemView);
            itemView.getTitleTextView().setText(list.get(i));
            // 分割线
            if (i == 0) {
                // The first row hides its divider line.
                itemView.setItemLine(false);
            }
            // 回显
            if (list.get(i).equals(selectTrigger)) {
                itemView.setCheck(true);
            }
            // 选中
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemView itemView = (SettingItemView) v;
                    uncheckOthers(v, itemView);
                    // The toggle must run before saving, because saveSelection reads the check
                    // state that results. Clicking an already checked row unchecks it and leaves
                    // the bean with no condition.
                    saveSelection(itemView, categoryType, triggerTag);
                }
            });
            ((ViewGroup) view).addView(itemView);
        }
    }
    // 单项选中
    private void uncheckOthers(View v, SettingItemView itemView) {
        // 切换
        itemView.setCheck(!itemView.getCheck());

        // 清除其他图标
        for (SettingItemView obj : itemViews) {
            // Skips the clicked row, which keeps the state just toggled.
            if (obj.equals(v)) continue;
            obj.setCheck(false);
        }
    }
    // 查找当前触发的状态
    private String findTriggerStatus(CategoryType categoryType, String triggerTag) {
        // Only the first condition is examined. The result is "" when the list is empty, when its
        // first entry is null, or when no trigger matches, and "" checks no row unless some label
        // is empty.
        String key = "";
        List<CndBean> list = bean.getCndList();
        if (CollectionUtils.isNotEmpty(list)) {
            CndBean cnd = list.get(0);
            if (cnd == null) return key;
            SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(categoryType, triggerTag, String.valueOf(cnd.key), cnd.cmp, cnd.val);
            key = sceneTrigger == null ? "" : sceneTrigger.getTriggerStatus();
        }
        return key;
    }
    // 保存选项
    private void saveSelection(SettingItemView itemView, CategoryType categoryType, String triggerTag) {
        // Conditions are always cleared first, so an unchecked row, or a label with no trigger,
        // leaves the bean empty.
        bean.clearCndBean();
        if (itemView.getCheck()) {
            // The visible label is the lookup key, so the displayed text must match what
            // getTriggerStatusList returned.
            Object key = itemView.getTitleTextView().getText().toString();
            SceneTrigger trigger = SceneTrigger.getSceneTrigger(categoryType, triggerTag, (String)key);
            if (trigger == null) return;
            bean.addCndBean(trigger.getTriggerKey(), trigger.getTriggerCmp(), trigger.getTriggerValue());
        }
    }
    private String getSensorTag(CategoryType categoryType) {
        String tag = "";
        switch (categoryType) {
            case WaterSensor:
                tag = SceneTrigger.SENSOR_WATER_1.tag;
                break;
            case GasSensor:
                tag = SceneTrigger.SENSOR_GAS_1.tag;
                break;
            case SmokeSensor:
                tag = SceneTrigger.SENSOR_SMOKE_1.tag;
                break;
        }
        return tag;
    }
}
