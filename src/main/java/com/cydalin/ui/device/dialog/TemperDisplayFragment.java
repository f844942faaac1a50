/*
 * Shows a temperature or humidity reading (chosen by isTemper) as a current value and a scrollable
 * history chart. A host pushes data through updateValue or updateData, or passes it as arguments
 * that loadArguments reads after the views are bound. Each push parses the current value into
 * currentValue and rebuilds the TemperatureChart from the ReadData list and hour. Touches on the
 * chart go to a GestureDetector, whose show-press callback places a tip bubble at the touched
 * point.
 */
package com.cydalin.ui.device.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.ui.device.view.TemperView;
import com.cydalin.ui.device.view.TemperatureChart;
import com.cydalin.util.ScreenMetrics;

import java.util.List;

/**
 *  温度、湿度展示
 */

public class TemperDisplayFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {
    /**
     * updateValue ignores every message whose type differs from this value.
     */
    public final int displayType = 1;
    /**
     * Marks that no current reading has been received yet. The current-value text is written only
     * when currentValue differs from it.
     */
    private final int noValue = -200;

    private TextView degreeView;
    private TextView tipView;
    private TextView currentTemperView;
    private TextView curTipView;
    private RelativeLayout figureWrap;
    private RelativeLayout readerContainer;
    private RelativeLayout figureOut;
    private TemperatureChart chart;
    private HorizontalScrollView scrollView;
    private TemperView temperView;
    private LinearLayout figureLayout;
    private TextView noHistoryView;
    private GestureDetector gestureDetector;

    private float currentValue = noValue;
    private int hour;
    /**
     * Chooses the temperature or humidity labels and the figure mode. It is saved in
     * onSaveInstanceState, because a re-created fragment is built through the empty constructor
     * and would otherwise lose it.
     */
    boolean isTemper;

    private List<ReadData> data;

    public TemperDisplayFragment(){
    }

    public TemperDisplayFragment(boolean isTemper){
        this.isTemper = isTemper;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_temper", isTemper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temper_display, container, false);
        return view;
    }

    public void updateValue(int msgType, String data) {
        // If parsing fails, currentValue keeps its previous value, and that value is shown again
        // as long as it is not the no-value marker.
        if (msgType == displayType){
            if (!TextUtils.isEmpty(data)){
                try{
                    currentValue = Float.parseFloat(data);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                Logs.debug("TemperDispFragment", "commonFragMethod thData: " + data);
                if (currentValue != noValue && currentTemperView != null){
                    updateCurrentValue();
                }
            }

        }
    }

    public void updateData(String thData, List<ReadData> readData, int curHour){
        // The value is parsed only once the view exists. A list is kept only if it is non-empty,
        // so a null or empty push leaves the previous history and hour. The chart is rebuilt on
        // every call once the views are bound.
        if (!TextUtils.isEmpty(thData) && currentTemperView != null){
            try{
                currentValue = Float.parseFloat(thData);
                updateCurrentValue();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            Logs.debug("TemperDispFragment", "methodDAta thDAta: " + thData);
        }
        if (readData != null && readData.size() > 0){
            hour = curHour;
            Logs.debug("TemperDispFragment", "methodDAta curHour: " + thData);
            data = readData;
        }
        if (temperView != null){
            refreshChart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved flag overrides the one set by the constructor, and views are bound before
        // arguments are loaded because refreshChart writes to them.
        if (savedInstanceState != null){
            isTemper = savedInstanceState.getBoolean("is_temper", isTemper);
        }

        initViews(view);
        loadArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loadArguments(){
        Bundle args = getArguments();
        if (args == null){return;}

        // Keys "th_data", "th_data_HOUR" and "temper_data_cur". A missing current value falls back
        // to the no-value marker, so nothing is displayed for it.
        data = (List<ReadData>)getArguments().getSerializable("th_data");
        hour = getArguments().getInt("th_data_HOUR");
        currentValue = getArguments().getFloat("temper_data_cur", noValue);

        refreshChart();
        if (currentValue != noValue){
            updateCurrentValue();
        }
    }

    private void initViews(View view){
        bindViews(view);
    }

    private void bindViews(View view){
        scrollView = (HorizontalScrollView) view.findViewById(R.id.hsFigure);
        figureLayout = (LinearLayout)view.findViewById(R.id.llFigure);
        figureOut = (RelativeLayout)view.findViewById(R.id.rlFigureOut);
        figureWrap = (RelativeLayout) view.findViewById(R.id.rlFigureWrap);
        temperView = (TemperView)view.findViewById(R.id.tvFigure);
        noHistoryView = (TextView) view.findViewById(R.id.tvNoHistory);

        // The tip bubble is created in code, added to the figure wrapper, and starts hidden until
        // a press shows it.
        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setBackgroundResource(R.drawable.device_control_information);
        tipView.setTextColor(getActivity().getResources().getColor(R.color.public_color_white));
        figureWrap.addView(tipView);
        tipView.setVisibility(View.GONE);
        // The fragment is both the gesture listener and the chart's touch listener, so every touch
        // on the chart passes through the detector.
        gestureDetector = new GestureDetector(this);
        temperView.setOnTouchListener(this);

        degreeView = (TextView)view.findViewById(R.id.tvDegreeSimple);
        if (isTemper) {
            degreeView.setText(getActivity().getResources().getString(R.string.temperhumid_temper_degree_simple));
        }else {
            degreeView.setText(getActivity().getResources().getString(R.string.temperhumid_humid_degree_simple));
        }

        currentTemperView = (TextView)view.findViewById(R.id.tvCTemper);

        curTipView = (TextView)view.findViewById(R.id.tvCurTip);
        curTipView.setText(isTemper ? R.string.temerhumid_currenttemper : R.string.temerhumid_currenthumid);

        readerContainer = (RelativeLayout) view.findViewById(R.id.rlReaderContainer);
    }

    private void refreshChart(){
        // The chart is built for a third of the screen's long side; on a 1920-pixel long side that
        // is 640 pixels. temperView is then resized to the chart's own width and height.
        float width = ScreenMetrics.longSide / 3f;
        chart = new TemperatureChart((int)width, data, isTemper, hour);
        Logs.info("TemperDispFragment", chart + " # " + chart.height);
        // The no-history text is shown when the list is null or empty.
        noHistoryView.setVisibility((data == null || data.isEmpty()) ? View.VISIBLE : View.GONE);
        temperView.setLayoutParams(new RelativeLayout.LayoutParams((int)(chart.width), (int)chart.height));
        if (isTemper) {
            // The figure mode is 1 for temperature and 2 for humidity.
            temperView.setFigure(chart, 1);
        } else {
            temperView.setFigure(chart, 2);
        }
        temperView.addAxisLabels(readerContainer);
        temperView.showTip(tipView, 0);
        tipView.setVisibility(View.INVISIBLE);

        // Posted so that it runs after layout, when the scroll view has a width. It scrolls toward
        // the right end of the chart.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(scrollView.getWidth(), 0);
            }
        });

        updateCurrentValue();
    }

    private void updateCurrentValue(){
        if (currentValue != noValue){
            // Float concatenation always keeps a decimal, so a reading of 23 shows as "23.0" and
            // 23.5 shows as "23.5".
            currentTemperView.setText(currentValue + "");
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // GestureDetector calls this shortly after a press that has not moved or been lifted. It
        // is the only gesture callback here that shows the tip.
        processViewClick(e.getX(), e.getY());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logs.info("TemperDispFragment", "onFling");
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        Logs.info("TemperDispFragment", "ontouch: ");
        // Whatever the detector returns for the event decides whether this touch is consumed.
        return gestureDetector.onTouchEvent(e);
    }

    private void processViewClick(float x, float y){
        Log.i("TemperDispFragment", "processViewClick: " + x + " # " + y);
        // temperView decides where the tip goes for the touched coordinates.
        temperView.showTipAt(x, y, tipView);
    }
}
