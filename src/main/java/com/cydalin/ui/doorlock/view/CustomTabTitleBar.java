/*
 * Title bar with left and right image buttons above a two-tab radio group, an indicator line under
 * the tabs and a ViewPager of fragments. Tab checks, page swipes and the indicator stay in step:
 * checking a tab moves the pager, scrolling the pager slides the indicator through its left
 * margin, and selecting a page checks the matching tab, recolors both labels and tells the hosting
 * UserLoginActivity. Tab widths come from the first global layout pass, and scroll handling leaves
 * the indicator alone until they are known. setFragmentList must run before refreshPages or
 * paging, and image-button and tab presses reach callers through OnButtonClickListener.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomTabTitleBar extends LinearLayout implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener,View.OnClickListener{

    private Context context;
    /**
     * 左边的按钮
     */
    private ImageView leftImage;
    /**
     * 右边的按钮
     */
    private ImageView rightImage;

    /**
     * tab group
     */
    private RadioGroup tabGroup;
    
    /**
     * left tab
     */
    private RadioButton leftTab;
    /**
     * right tab
     */
    private RadioButton rightTab;

    /**
     * group 宽度
     */
    private int groupWidth;
    /**
     * tab button的宽度
     */
    private int tabWidth;


    /**
     * tab 下的线
     */
    private ImageView lineImage;
    /**
     * vg_titilebar_content
     */
    private ViewPager viewPager;
    /**
     * tab 页面
     */
    private ArrayList<Fragment> fragments;
    /**
     * Created once by setFragmentList and reused; later calls only swap the fragments list it
     * reads.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * 当前停留位置
     */
    private int currentIndex = 0;


    /**
     * The indicator's own layout params, changed in place and reapplied with setLayoutParams after
     * each change.
     */
    private RelativeLayout.LayoutParams indicatorParams;
    /**
     * Direction flags set by updateScrollDirection from the page offset.
     */
    private boolean movingLeft;
    private boolean movingRight;

    public CustomTabTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomTabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTabTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tab_titlebar, this, true);
        setOrientation(VERTICAL);
        this.context = context;
        titleLayout = (RelativeLayout) findViewById(R.id.rl_titlebar_title);
        leftImage = (ImageView) findViewById(R.id.iv_titlebar_left);
        rightImage = (ImageView) findViewById(R.id.iv_titlebar_right);
        tabGroup = (RadioGroup) findViewById(R.id.radio_titlebar_tab);
        leftTab = (RadioButton) findViewById(R.id.rb_left_tab);
        rightTab = (RadioButton) findViewById(R.id.rb_right_tab);

        // A label without a space gets three trailing spaces, e.g. "Login" becomes "Login   "; a
        // label that already contains a space is left as it is.
        if (leftTab != null && leftTab.getText() != null && !leftTab.getText().toString().contains(" ")){
            leftTab.setText(leftTab.getText().toString()+"   ");
        }
        if (rightTab != null && rightTab.getText()!= null && !rightTab.getText().toString().contains(" ")){
            rightTab.setText(rightTab.getText().toString()+"   ");
        }

        lineImage = (ImageView) findViewById(R.id.iv_titlebar_line);
        viewPager = (ViewPager) findViewById(R.id.vg_titilebar_content);

        tabGroup.setOnCheckedChangeListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);

        indicatorParams = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();

        // Widths are zero until layout, so they are read in the first global layout pass and the
        // listener then removes itself.
        leftTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leftTab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                groupWidth = tabGroup.getWidth ();
                tabWidth = leftTab.getWidth ();

                // The indicator is as wide as one tab.
                indicatorParams.width = tabWidth;

                // If page 1 was chosen before layout, the indicator starts at the right edge: a
                // 600 px group with 300 px tabs gives leftMargin 300.
                if (currentIndex == 1) {
                    indicatorParams.leftMargin = groupWidth - tabWidth;
                }
                lineImage.setLayoutParams (indicatorParams);
            }
        });
    }

    public void refreshPages(){
        pagerAdapter.notifyDataSetChanged();
    }

    public void setFragmentList(List<Fragment> fragments, FragmentActivity mActivity) {
        // The cast requires an ArrayList; any other List type throws ClassCastException.
        this.fragments = (ArrayList<Fragment>) fragments;
        if (pagerAdapter == null) {
            // The adapter and page listener are attached only on the first call, so the listener
            // is never registered twice.
            pagerAdapter = new TabPagerAdapter(mActivity.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
        }
    }


    public void setCurrentItem(int position) {

        // Positions above 1 are clamped to 1; a negative position changes neither currentIndex nor
        // the checked tab.
        if (position > 1) position = 1;
        viewPager.setCurrentItem(position);
        if (position == 0) {
            currentIndex = 0;
            leftTab.setChecked(true);
        } else if (position == 1) {
            currentIndex = 1;
            rightTab.setChecked(true);
        }
    }

    public int getmCurrentIndex() {
        return currentIndex;
    }

    public void setLeftTabText(CharSequence text) {
        this.leftTab.setText(text);
    }

    public void setRightTabText(CharSequence text) {
        this.rightTab.setText(text);
    }


    public void setRightIconShow(boolean isShow) {
        rightImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public enum ButtonType {
        LeftimgBtn, RightimgBtn, LeftTab, RightTab,
    }

    private OnButtonClickListener buttonClickCallback;

    public void setButtonOnClickCallback(OnButtonClickListener lis) {
        buttonClickCallback = lis;
    }

    public interface OnButtonClickListener {
        void onButtonClick(ButtonType buttonType, View v);
    }

    /**
     * 更新移动方向
     */
    private void updateScrollDirection( float positionOffset ){
        // Offsets 0 and 1 mean the pager is at rest and leave the flags unchanged; above 0.5
        // counts as moving right, 0.5 or below as moving left.
        if (positionOffset == 0 || positionOffset == 1){
            return;
        }
        if (positionOffset > 0.5f) {
            if (!movingRight) {
                movingRight = true;
                movingLeft = false;
            }
        } else {
            if (!movingLeft) {
                movingLeft = true;
                movingRight = false;
            }
        }
    }

    /**
     * 切换之中
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logs.debug("CustomTabTitleBar","onPageScrolled ==> position = "+position+",positionOffset = "+ positionOffset);
        // Before the first layout both widths are 0, and the indicator is not moved.
        if (groupWidth==0 || tabWidth == 0){
            return;
        }
        // The margin grows with the offset across the free width, e.g. group 600, tab 300, offset
        // 0.4 gives 120 px.
        if (currentIndex == 0 && position==0) {//0到1
            float margin = (groupWidth - tabWidth) * positionOffset;//左移的距离
            indicatorParams.leftMargin = (int) margin;
        } else if (currentIndex == 1 && position==0) { //1到0
            float margin = (groupWidth - tabWidth) * positionOffset;
            indicatorParams.leftMargin = (int) margin;
        } else if (currentIndex == 1 && position==1) {
            float margin = groupWidth - tabWidth;
            indicatorParams.leftMargin = (int) margin;
        }

        lineImage.setLayoutParams(indicatorParams);
        updateScrollDirection (positionOffset);
    }

    /**
     * 切换完成
     */
    @Override
    public void onPageSelected(int position) {
        Logs.debug("CustomTabTitleBar","onPageSelected ==> position = "+position);
        // The context must be a UserLoginActivity, since the chosen index is forwarded to its
        // setCurrentFragment; text color marks the active tab, black for it and half-transparent
        // black for the other.
        currentIndex = position;
        if (currentIndex == 0) {
            leftTab.setChecked (true);
            leftTab.setTextColor(ResourceUtil.getColor(R.color.public_color_black));
            rightTab.setTextColor(ResourceUtil.getColor(R.color.public_color_black_transparent_50));
        } else {
            rightTab.setChecked (true);
            rightTab.setTextColor(ResourceUtil.getColor(R.color.public_color_black));
            leftTab.setTextColor(ResourceUtil.getColor(R.color.public_color_black_transparent_50));
        }
        ((UserLoginActivity)context).setCurrentFragment(currentIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logs.debug("CustomTabTitleBar","onPageScrollStateChanged ==> state = "+state);
    }

    private RelativeLayout titleLayout;

    public void hideTitle() {
        titleLayout.setVisibility(GONE);
    }

    public boolean isTitleVisible() {
        // Returns false when the inflated layout has no title view.
        return titleLayout != null ? titleLayout.getVisibility() == VISIBLE : false;
    }

    public void showTitle() {
        titleLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires for touches and for setChecked calls from setCurrentItem and onPageSelected,
        // moving the pager and reporting the tab; RadioGroup reports only changes, so re-checking
        // the active tab reports nothing.
        switch (checkedId) {
            case R.id.rb_left_tab:
                viewPager.setCurrentItem(0);
                if (buttonClickCallback != null) {
                    buttonClickCallback.onButtonClick(ButtonType.LeftTab, leftTab);
                }
                break;
            case R.id.rb_right_tab:
                viewPager.setCurrentItem(1);
                if (buttonClickCallback != null) {
                    buttonClickCallback.onButtonClick(ButtonType.RightTab, rightTab);
                }
                break;
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.iv_titlebar_left:
                if (buttonClickCallback != null) {
                    buttonClickCallback.onButtonClick(ButtonType.LeftimgBtn, v);
                }
                break;
            case R.id.iv_titlebar_right:
                if (buttonClickCallback != null) {
                    buttonClickCallback.onButtonClick(ButtonType.RightimgBtn, v);
                }
                break;
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come straight from the current fragment list, in its order.
            return fragments.get(i);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so refreshPages
            // picks up a replaced list.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
