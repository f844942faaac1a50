/*
 * Lets a vertical RecyclerView inside another scrolling parent scroll itself first and hand the
 * gesture to the parent only at its ends. On touch down it asks the parent not to intercept. On
 * each move it checks whether the list is already at the top while dragging down, or at the bottom
 * while dragging up; if so, it lets the parent intercept. Scroll range and extent are cached after
 * each layout for the bottom check. Visible positions come only from a LinearLayoutManager; with
 * other managers they keep their last values, which start at zero.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydalin.common.log.Logs;

public class NestRecyclerView extends RecyclerView{
    /**
     * The Y of the previous touch event, compared with the current one to find the drag direction.
     * A smaller Y means the finger moves up.
     */
    private float lastTouchY = 0;
    private boolean blockDown = false;
    private boolean blockUp = false;
    private int lastVisiblePos;
    private int firstVisiblePos;
    //用来判断 RecyclerView 滑到底的时候 还是否可以继续上划
    private int scrollRange;
    private int scrollExtent;

    public NestRecyclerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }
    public NestRecyclerView(Context context){
        this(context,null);
    }

    public NestRecyclerView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Range and extent are refreshed only on layout, so the bottom check uses the values from
        // the last layout pass.
        scrollRange = computeVerticalScrollRange();
        scrollExtent = computeVerticalScrollExtent();
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        Logs.error("1718","NestRecyclerView == " + action);
        switch (action) {
            case android.view.MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                //刚开始触摸，要求父控件不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case android.view.MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_UP:
                //抬起的时候要求拦截，让父容器处理顶层的滑动事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                //获取滑动的最新值
                float currValue = event.getY();
                //判断是否 滑到了顶部 或者 底部
                updateScrollBlock(currValue);
                // The decision is made again on every move. Once the list reaches an end mid-drag,
                // the parent may intercept and take over the rest of the gesture.
                if (blockDown || blockUp)
                    //滑到顶部和底部，要求父容器拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                else
                    //否则  这部分的滑动事件  要求自己处理
                    getParent().requestDisallowInterceptTouchEvent(true);

                //保存数据
                lastTouchY = currValue;

                break;
        }
        // The event still goes to RecyclerView's own handling, so the list scrolls normally while
        // it is not blocked.
        return super.onTouchEvent(event);
    }

    private void updateScrollBlock(float currValue) {
        blockDown = false;
        blockUp = false;
        final LayoutManager layoutManager =
                getLayoutManager();
        if (layoutManager == null) {
            return;
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager
                    linearLayoutManager =
                    (LinearLayoutManager) layoutManager;
            lastVisiblePos =
                    linearLayoutManager.findLastVisibleItemPosition();
            firstVisiblePos =
                    linearLayoutManager.findFirstVisibleItemPosition();
        }

        final int visibleItemCount =
                layoutManager.getChildCount();
        final int totalItemCount =
                layoutManager.getItemCount();
        // With no child views, neither flag is set, so the parent stays blocked during moves.
        if (visibleItemCount > 0) {
            if (lastVisiblePos ==
                    totalItemCount - 1
                    && currValue < lastTouchY) {
                //当前是上划
                //判断是否还可以滑得动  范围是否超过了原点
                if (computeVerticalScrollOffset() +
                        scrollExtent + 1  >=
                        scrollRange) {
                    blockUp = true;
                    Logs.error("1718","不能向上滑动");
                }
            } else if (firstVisiblePos == 0
                    && currValue > lastTouchY) {
                //当前是下滑
                //判断RecyclerView 此时的位置  是否可以继续下滑
                if (computeVerticalScrollOffset() == 0) {
                    blockDown = true;
                    Logs.error("1718","不能向下滑动");
                }
            }
        }
    }

}
