/*
 * Edits a temperature or humidity trigger condition with two wheels, one for the comparison (at
 * most or at least) and one for the value. loadArguments picks the mode from the bean's existing
 * condition or from the type argument. It then builds the wheel labels and values, restores the
 * wheel indices from any existing condition and writes condition 0 at once. After that, each wheel
 * change updates its index and rewrites condition 0 of the bean's list, so the bean always holds
 * the current selection.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelAdapter;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.common.view.wheelselection.WheelViewConfig;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import java.util.ArrayList;

public class TemperHumidFragment extends BaseFragment implements OnWheelChangedListener {

    /**
     * Decides both the value range and the condition key: temp when true, humi when false.
     */
    private boolean isTemperature = true; // 是否为温度
    /**
     * 数值的索引，对应labels和values
     */
    private int minuteIndex = 0;

    // INFO 4 指示：大于等于
    private int[] cmpOptions = new int[]{5, 4};

    /**
     * 比较符wheel的索引：0 小于等于，1 大于等于
     */
    private int hourIndex = 0;
    /**
     * hourWheel picks the comparison option and minuteWheel picks the value.
     */
    WheelView hourWheel, minuteWheel;
    WheelAdapter hourAdapter, minuteAdapter;
    IntelligentBean bean;
    /**
     * Once set, this is the same list object the bean holds as its condition list; only index 0 is
     * used.
     */
    ArrayList<CndBean> cndList;
    private String[] labels; // 带着度单位的label（文字数组）
    private int[] values; // labels对应的数值

    /**
     * @param type 无已有条件时决定默认选项：
     *             若type为空或温度，则默认使用 温度小于等于 30
     *             否则默认使用 湿度小于等于 70
     */
    public static TemperHumidFragment newInstance(IntelligentBean bean, String type) {
        // The type argument matters only when the bean has no conditions yet, and a null type
        // counts as temperature.
        Bundle args = new Bundle();
        args.putSerializable("intelligent_bean", bean);
        args.putString("extend_name", type);
        TemperHumidFragment fragment = new TemperHumidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trigger_temperhumid, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be loaded first, because loading builds the adapters and indices that
        // initWheels applies.
        loadArguments();
        initWheels(view);
    }

    private void initWheels(View view) {
        hourWheel = (WheelView) view.findViewById(R.id.wvHour);
        minuteWheel = (WheelView) view.findViewById(R.id.wvMinute);

        hourWheel.setAdapter(hourAdapter);

        WheelViewConfig config = new WheelViewConfig();
        config.visibleItemCount = 2;
        config.lineWidth = 16;
        config.lineSpacing = 20;
        config.textSize = 3;
        config.showLine = true;
        hourWheel.setConfig(config);
        // The comparison wheel stops at its two ends.
        hourWheel.setCyclic(false);
        hourWheel.setLabel("");
        hourWheel.setCurrentItem(hourIndex);
        hourWheel.addChangingListener(this);

        new WheelViewConfig().visibleItemCount = 2;
        config.lineWidth = 16;
        config.lineSpacing = 20;
        config.textSize = 3;
        config.showLine = true;
        minuteWheel.setConfig(config);
        minuteWheel.setAdapter(minuteAdapter);
        // The value wheel wraps around, so for temperature scrolling past 45 comes back to -10.
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel("");
        minuteWheel.setCurrentItem(minuteIndex);
        minuteWheel.addChangingListener(this);
    }

    private void loadArguments() {
        if (getArguments() == null) {
            return;
        }
        bean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        String expandName = getArguments().getString("extend_name");

        boolean isFirstInit = false;
        if (null == bean) {
            return;
        }
        if (bean.getCndList() == null || bean.getCndList().size() == 0) {
            isFirstInit = true;
            if (expandName == null || "温度".equals(expandName)) {
                isTemperature = true;
                hourIndex = 0;
                // Index 40 in the temperature range that starts at -10 is 30 degrees.
                minuteIndex = 40; // 默认30度
            } else {
                isTemperature = false;
                hourIndex = 0;
                // Index 10 in the humidity range 20, 25, ... is 70.
                minuteIndex = 10; // 默认70%
            }
        } else {
            cndList = bean.getCndList();
            // Any key other than humi is treated as temperature.
            isTemperature = bean.getCndList().get(0).key.equals("humi") ? false : true; // 指示是否为温度
        }
        buildOptions();
        // 恢复已有条件需要用到buildOptions生成的values
        if (!isFirstInit) {
            restoreFromCnd();
        }
        // Writes the condition even on first open, so the bean holds the default before the user
        // touches a wheel.
        updateCnd();
    }

    private void restoreFromCnd() {
        CndBean cndBean = bean.getCndList().get(0);
        int cmp = cndBean.cmp;
        // A cmp of 2 or 4 selects the second comparison option, and any other code selects the
        // first.
        if (cmp == 2 || cmp == 4) {
            hourIndex = 1;
        } else {
            hourIndex = 0;
        }
        // The stored val goes through its string form to a double and is then truncated toward
        // zero, so 27.9 becomes 27.
        int stored = (int) Double.valueOf(String.valueOf(cndList.get(0).val)).floatValue();
        minuteIndex = indexOfValue(stored);
        if (minuteIndex < 0) {
            // 没有完全相同的值时，选择最接近的值
            minuteIndex = 0;
            // Picks the nearest value when there is no exact match. For example, a stored humidity
            // of 73 is 3 from 70 and 2 from 75, so 75 is chosen; a stored 100 falls back to 90.
            for (int i = 1; i < values.length; i++) {
                if (Math.abs(values[i] - stored) < Math.abs(values[minuteIndex] - stored)) {
                    minuteIndex = i;
                }
            }
        }
    }

    /**
     * 构建wheelview的选项
     */
    private void buildOptions() {
        String[] ops;
        if (isTemperature) {
            String humidComment = getResources().getString(R.string.temperhumid_temper_degree_simple);
            ops = new String[]{"温度小于等于", "温度大于等于"};
            // -10 to 45 inclusive gives 56 entries, one per degree.
            labels = new String[56];
            this.values = new int[56];
            for (int i = -10, index = 0; i <= 45; i++, index++) {
                labels[index] = "" + i + "" + humidComment;
                this.values[index] = i;
            }
        } else {
            String humidComment = getResources().getString(R.string.temperhumid_humid_degree_simple);
            ops = new String[]{"湿度小于等于", "湿度大于等于"};
            // 20 to 90 in steps of 5 gives 15 entries.
            labels = new String[15];
            this.values = new int[15];
            for (int i = 20, index = 0; i <= 90; i += 5, index++) {
                labels[index] = "" + i + "" + humidComment;
                this.values[index] = i;
            }
        }
        // The comparison labels are in the same order as cmpOptions, so a wheel index maps
        // straight to a comparison code.
        hourAdapter = new WheelAdapter(ops);
        minuteAdapter = new WheelAdapter(labels);
    }

    /**
     * 更新cnd，通过界面的wheelview确定
     */
    private void updateCnd() {
        if (cndList == null) {
            // On first use a placeholder list is attached to the bean, so the set call below has
            // an index 0 to replace.
            cndList = new ArrayList<>();
            cndList.add(new CndBean("1", 1, "1"));
            bean.setCndList(cndList);
        }
        // cmpOptions是4 5， 即大于等于和小于等于. 而 hourIndex为0 or 1
        cndList.set(0, new CndBean(isTemperature ? "temp" : "humi", cmpOptions[hourIndex], values[minuteIndex]));
    }

    /**
     * 寻找values中对应的值的index
     *
     * @return -1，没有找到
     */
    private int indexOfValue(int needle) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == needle) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Any wheel other than the comparison wheel is taken to be the value wheel, and either
        // change rewrites the condition at once.
        if (wheel.getId() == R.id.wvHour) {
            Logs.verbose("OneKeyTriggerActivity", "left: " + newValue);
            hourIndex = newValue;
            updateCnd();
        } else {
            Logs.verbose("OneKeyTriggerActivity", "right: " + newValue);
            minuteIndex = newValue;
            updateCnd();
        }
    }
}
