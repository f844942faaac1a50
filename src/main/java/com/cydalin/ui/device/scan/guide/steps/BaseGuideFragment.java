/*
 * Renders one step of a device-adding guide from one shared layout. Subclasses supply the image,
 * title, tip lines, button text and step numbers through the abstract getters. After the view is
 * created, bindViews reads each getter once and wires two click listeners. Clicks are not handled
 * here; they are forwarded to the Context captured in onAttach, which receives them only if it
 * implements GuideActionListener.
 */
package com.cydalin.ui.device.scan.guide.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.callback.GuideActionListener;
import com.cydalin.ui.device.view.AddDevSetView;
import com.cydalin.ui.device.view.TipsIndexView;

import java.util.List;

/**
 * 单个步骤，加载可变内容，通知点击事件
 *
 */
public abstract class BaseGuideFragment extends BaseFragment {

    /**
     * Host captured in onAttach; notifyNext and notifySetCount cast it to GuideActionListener when
     * it implements that interface.
     */
    private Context context;

    // 获取文字提示
    protected abstract List<CharSequence> getTips();

    // 获取图片id
    protected abstract int getImageRes();

    // 获取文字提示标题
    protected abstract int getTitleRes();

    // 获取按钮文字id
    protected abstract int getButtonTextRes();

    // 当前总步数
    protected abstract int getTotalSteps();

    // 当前是第几步
    protected abstract int getCurrentStep();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that clicks can reach the host, which the view never references directly.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mad_guide,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    private void bindViews(View view) {
        ImageView guideIV = (ImageView)view.findViewById(R.id.imv_icon);
        TextView titleTV = (TextView)view.findViewById(R.id.tv_tips);
        TipsIndexView tipsView = (TipsIndexView) view.findViewById(R.id.layout_tips_content);
        Button actionBtn = (Button)view.findViewById(R.id.btn_next);
        AddDevSetView addDevSetView = (AddDevSetView)view.findViewById(R.id.asv_set_count);

        guideIV.setImageResource(getImageRes());
        titleTV.setText(getTitleRes());

        List<CharSequence> tips = this.getTips();
        // With a null or empty list, setUpTips is never called and the tips view stays as
        // inflated.
        if (CollectionUtils.isNotEmpty(tips)){
            CharSequence[] tipsArray = tips.toArray(new CharSequence[0]);
            // The second argument is true only with two or more tips, e.g. false for a single-tip
            // step and true for a two-tip step.
            tipsView.setUpTips(tipsArray,tipsArray.length > 1);
        }
        actionBtn.setText(this.getButtonTextRes());
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyNext();
            }
        });

        // The indicator gets the total and the current step, e.g. 3 and 1 for the first door lock
        // step.
        addDevSetView.updateSteps(getTotalSteps(),getCurrentStep());
        addDevSetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySetCount();
            }
        });
    }

    protected void notifyNext(){
        // If the host does not implement GuideActionListener, the click is dropped without any
        // effect.
        if (this.context instanceof GuideActionListener){
            ((GuideActionListener) this.context).onNextClicked();
        }
    }

    protected void notifySetCount(){
        if (this.context instanceof GuideActionListener){
            ((GuideActionListener) this.context).onSetCountClicked();
        }
    }
}
