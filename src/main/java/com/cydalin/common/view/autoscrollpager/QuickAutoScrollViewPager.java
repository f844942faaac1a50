/*
 * Auto-scrolling pager with a built-in indicator whose radius and two colors come from XML
 * attributes, falling back to 5 dp, red and yellow. The attributes are read in the constructor
 * before the indicator adapter is built, because that adapter's drawables copy the colors and
 * radius at creation. The public setIndicatorAdapter is disabled, so this adapter stays the one
 * installed through the superclass method, and setQuickAdapter passes a BannerPagerAdapter to the
 * superclass.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.util.ScreenMetrics;

/**
 * 快速实现的可自动滚动的ViewPager
 *
 */
public class QuickAutoScrollViewPager extends AutoScrollViewPager{

    private QuickIndicatorAdapter indicatorAdapter;
    //两种不同状态下indicator的颜色
    private int selectedColor;
    private int unselectedColor;
    //自定义指示器的半径
    private float indicatorRadius;

    public QuickAutoScrollViewPager(Context context) {
        this(context, null);
    }

    public QuickAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        //读取自定义属性数据
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attrs, the radius and both colors take the same defaults as the styled values.
        if(attrs != null){
            //读取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoScrollViewPager, 0, 0);
            //自定义显示图片的指示器
            indicatorRadius = typedArray.getDimension(R.styleable.AutoScrollViewPager_indicatorRadius,
                    ScreenMetrics.dpToPx(context, 5));
            selectedColor = typedArray.getColor(R.styleable.AutoScrollViewPager_selectedIndicatorColor, Color.RED);
            unselectedColor = typedArray.getColor(R.styleable.AutoScrollViewPager_unselectedIndicatorColor, Color.YELLOW);
            // The TypedArray is recycled once all three values are read.
            typedArray.recycle();
        } else {
            indicatorRadius = ScreenMetrics.dpToPx(context, 5);
            selectedColor = Color.RED;
            unselectedColor = Color.YELLOW;
        }

        //初始化自定义indicator
        initIndicator();
    }

    private void initIndicator() {
        //创建自定义的indicator的适配器
        indicatorAdapter = new QuickIndicatorAdapter(getContext());
        // Calls the superclass method directly, since this class's own override ignores every
        // call.
        super.setIndicatorAdapter(indicatorAdapter);
    }

    //禁止使用原始的indicator适配器
    @Override
    public void setIndicatorAdapter(AutoScrollIndicator.IndicatorAdapter adapter) {
        //do nothing
    }

    public <T> void setQuickAdapter(BannerPagerAdapter<T> adapter){
        super.setAdapter(adapter);
    }

    private class QuickIndicatorAdapter extends AutoScrollIndicator.IndicatorAdapter{
        private Context context;
        private GradientDrawable selectedDrawable;
        private GradientDrawable unselectedDrawable;

        public QuickIndicatorAdapter(Context context){
            this.context = context;
            selectedDrawable = new GradientDrawable();
            selectedDrawable.setColor(selectedColor);
            selectedDrawable.setCornerRadius(indicatorRadius);

            unselectedDrawable = new GradientDrawable();
            unselectedDrawable.setColor(unselectedColor);
            unselectedDrawable.setCornerRadius(indicatorRadius);
        }

        @Override
        public AutoScrollIndicator.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
            TextView imageView = new TextView(context);
            imageView.setClickable(true);
            // The radius is used as both width and height and is cut to whole pixels, so the
            // default gives a square about 5 dp on a side.
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) indicatorRadius, (int) indicatorRadius));
            return new AutoScrollIndicator.ViewHolder(imageView);
        }

        @Override
        public void bindViewHolder(AutoScrollIndicator.ViewHolder holder, int position, int selected) {
            // Despite the variable name each indicator is a TextView, which uses the drawable as
            // its background.
            TextView view = (TextView) holder.view;
            if (position == selected) {
                // Only the selected position gets the selected color; all other indicators share
                // the unselected drawable.
                view.setBackgroundDrawable(selectedDrawable);
            } else {
                view.setBackgroundDrawable(unselectedDrawable);
            }
        }
    }
}
