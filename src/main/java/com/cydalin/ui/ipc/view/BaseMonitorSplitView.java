/*
 * A ViewGroup holding four monitor item views, tagged 0 to 3 and created by the subclass, plus a
 * selection overlay. It shows them one at a time (mode 0) or as a two by two grid (mode 1). The
 * mode and the focused index drive onMeasure and onLayout. Each layout pass posts its mode to a
 * handler, which on a real change pauses or resumes the item controllers and notifies the change
 * listener. Taps go through a GestureDetector fed from onInterceptTouchEvent and are reported to
 * the control listener.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;
import com.cydalin.ui.ipc.monitor2.SplitViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMonitorSplitView extends ViewGroup {

    public static final String TAG = "WsIPCV" + BaseMonitorSplitView.class.getSimpleName();

    private GestureDetector gestureDetector;

    /**
     * Index 0 to 3 of the item shown alone in mode 0 and outlined by the overlay in mode 1; it
     * starts at 0.
     */
    private int currentFocusIndex;
    /**
     * Added after the four items, so it is drawn above them. It is never measured and is
     * positioned only through setSelectedImageViewLayout.
     */
    private ImageView selectedImageView;
    private SplitViewController monitorSplitViewController;


    private OnMonitorSplitViewChangeListener changeListener;
    private OnMonitorSplitViewControlListener controlListener;

    /**
     * The same four item views as the children, in tag order; getMonitorSplitItemViewList returns
     * this list itself.
     */
    List<MonitorItemView> splitItemViews = new ArrayList<>();

    /**
     * 0 for single and 1 for grid, as getMode notes; the layout code treats any value other than 0
     * as grid.
     */
    private int mode = 0;

    /**
     * While false, setMode and toggleMode leave the mode unchanged.
     */
    private boolean changeModeAble = true;

    /**
     * Cell bounds from the last grid layout, keyed by index. They are not cleared when the view
     * switches to single mode, but findItemIndex reads them only in mode 1.
     */
    private HashMap<Integer, Rect> itemRects = new HashMap<>();

    /**
     * The view-level active flag, combined with focus in updateChildrenActive.
     */
    private boolean active = false;


    public BaseMonitorSplitView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseMonitorSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseMonitorSplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs from the mode handler after a mode change. In single mode every bound item switches to
     * normal quality and the non-focused ones are paused. In grid mode all of them switch to low
     * quality and the non-focused ones are resumed. The focused item is neither paused nor resumed
     * here. The loop runs to getChildCount(), which is 5, and the index that has no tagged item
     * fails the instanceof check.
     */
    private void refreshChildren() {
        updateChildrenActive();
        for (int i = 0; i < getChildCount(); i++) {
            View child = findViewWithTag(i);
            if (!(child instanceof MonitorItemView)) {
                continue;
            }

            final MonitorSplitItemViewController monitorSplitController = ((MonitorItemView) child).getMonitorController();

            if (monitorSplitController == null) {
                continue;
            }

            if (mode == 0) {
                monitorSplitController.switchToNormalQuality();
                // Tags are boxed Integers, so equals compares against the autoboxed focus index by
                // value.
                if (!child.getTag().equals(currentFocusIndex)) {
                    monitorSplitController.onPaused(); // 处于非聚焦
                }
            } else {
                monitorSplitController.switchToLowQuality();
                if (!child.getTag().equals(currentFocusIndex)) {
                    monitorSplitController.onResume(); // 处于非聚焦
                }
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        updateChildrenActive();
    }

    /**
     * In single mode only the focused item is active, and only while the view is active. For
     * example, with active true and focus 2, item 2 is active and items 0, 1 and 3 are not. In
     * grid mode every item follows the view's flag.
     */
    private void updateChildrenActive() {
        for (int i = 0; i < getChildCount(); i++) {
            final MonitorItemView itemView = getSplitItemView(i);
            if (itemView == null) {
                continue;
            }
            if (mode == 0) {
                itemView.setActive(active && itemView.getTag().equals(currentFocusIndex));
            } else {
                itemView.setActive(active);
            }
        }
    }


    public void setOnMonitorSplitViewChangeListener(OnMonitorSplitViewChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnMonitorSplitViewControlListener(OnMonitorSplitViewControlListener onMonitorSplitViewControlListener) {
        this.controlListener = onMonitorSplitViewControlListener;
    }

    public void clearChangeListener() {
        this.changeListener = null;
    }

    public void clearControlListener() {
        this.controlListener = null;
    }

    /**
     * createItemView must return a MonitorItemView, because each child is cast when it is added to
     * splitItemViews. The boxed tags 0 to 3 are what findViewWithTag(i) matches. gestureListener
     * is already set at this point because field initialisers run before the constructor body.
     */
    private void init(final Context context, AttributeSet attrs) {

        gestureDetector = new GestureDetector(context, gestureListener);

        for (int i = 0; i < 4; i++) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final View child = createItemView();
            addView(child, params);

            child.setTag(i);
            splitItemViews.add((MonitorItemView) child);
        }

        // Built with this view's own attributes and added last, as the fifth child.
        selectedImageView = new ImageView(context, attrs);
        selectedImageView.setBackgroundColor(Color.TRANSPARENT);
        selectedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(selectedImageView);

        monitorSplitViewController = new SplitViewController(this);
    }

    //------------------------------------手势事件处理------start------------------------------------------------

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // In single mode findItemIndex returns the focus, so dispatchItemSwap returns at once and
        // only onItemSingleTap fires. In grid mode a tap on another cell also starts a swap.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final int index = findItemIndex(e);
            if (index != -1) {
                if (controlListener != null) {
                    controlListener.onItemSingleTap(BaseMonitorSplitView.this, index);
                }
                dispatchItemSwap(currentFocusIndex, index);
            }

            return super.onSingleTapUp(e);
        }

        // Double taps are only reported; they never change focus or mode.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logs.debug(TAG, "onDoubleTap x=" + e.getX() + ",y=" + e.getY());
            final int index = findItemIndex(e);
            if (index != -1) {
                if (controlListener != null) {
                    controlListener.onItemDoubleTap(BaseMonitorSplitView.this, index);
                }
            }
            return super.onDoubleTap(e);
        }


        // Grid mode hit-tests the stored cell rects and returns -1 when none contains the point,
        // which includes any tap before the first grid layout. In single mode every point maps to
        // the focused item. For example, at 1080×720 a tap at (600,400) falls in cell 3's rect
        // (540,360,1080,720).
        private int findItemIndex(MotionEvent e) {
            if (mode == 1) {
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    Rect rect = itemRects.get(i);
                    if (rect != null && rect.contains(x, y)) {
                        return i;
                    }
                }
                return -1;
            }

            return currentFocusIndex;
        }
    };


    //------------------------------------手势事件处理------end------------------------------------------------


    //------------------------------------切换单个和分屏的处理------start------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (mode == 0) {
            layoutSingle();
        } else {
            layoutGrid();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; the helpers then size only the
        // tagged items.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mode == 0) {

            measureSingle(widthMeasureSpec, heightMeasureSpec);

        } else {
            measureGrid(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The focused item receives the parent's specs unchanged. The other items are set GONE here,
     * during measure, before layout runs.
     */
    private void measureSingle(int widthMeasureSpec, int heightMeasureSpec) {
        // 流窗口
        for (int i = 0; i < getChildCount(); i++) {
            View child = findViewWithTag(i);
            if (!(child instanceof MonitorItemView)) {
                continue;
            }
            if (child.getTag().equals(currentFocusIndex)) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                child.setVisibility(GONE);
            }
        }
    }

    /**
     * Each item gets exactly half of the parent size; for example, 1080×720 gives 540×360 per
     * cell. Index 4 finds no view and is skipped.
     */
    private void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 流窗口
        for (int i = 0; i < getChildCount(); i++) {
            View child = findViewWithTag(i);
            if (child != null) {
                child.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
            }
        }
    }


    /**
     * Cell i goes to column i%2 and row i/2; for example, index 3 at 1080×720 lands at
     * (540,360,1080,720). The rect is stored for tap hit testing.
     */
    private void layoutGrid() {

        // 流窗口
        for (int i = 0; i < getChildCount(); i++) {
            View child = findViewWithTag(i);
            if (!(child instanceof MonitorItemView)) {
                continue;
            }
            int index_x = i % 2;
            int index_y = i / 2;

            int left = (getWidth() / 2) * index_x;
            int top = (getHeight() / 2) * index_y;
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();

            // 子窗口列表中排列
            child.layout(left, top, right, bottom);
            final Rect rect = new Rect(left, top, right, bottom);
            itemRects.put(i, rect);
            child.setVisibility(VISIBLE);

            // Padding of one pixel goes on inner edges only, so neighbouring cells leave a
            // two-pixel seam. Cell 0 gets (0,0,1,1) and cell 3 gets (1,1,0,0).
            child.setPadding(index_x == 0 ? 0 : 1, index_y == 0 ? 0 : 1, index_x == 1 ? 0 : 1, index_y == 1 ? 0 : 1);

            // The grid style is 1 in landscape and 0 otherwise; single mode uses 2 and 1 instead.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ((MonitorItemView) child).setStyle(isLandscape ? 1 : 0);


        }

        selectedImageView.setVisibility(VISIBLE);
        setSelectedImageViewLayout(currentFocusIndex);

        // Any undelivered mode message is dropped and one with arg1 = 1 is posted. The handler
        // runs it after this layout pass and acts only if the mode differs from the last one it
        // handled, so repeated layouts notify once.
        modeHandler.removeMessages(1);
        modeHandler.sendMessage(Message.obtain(modeHandler, 1, 1, 0));
    }

    /**
     * Lays out the focused item at the top-left at its measured size, hides the other items and
     * hides the overlay.
     */
    private void layoutSingle() {

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // 流窗口
        for (int i = 0; i < getChildCount(); i++) {
            View child = findViewWithTag(i);
            if (!(child instanceof MonitorItemView)) {
                continue;
            }

            if (child.getTag().equals(currentFocusIndex)) {
                final int left = 0;
                final int top = 0;
                int right = child.getMeasuredWidth();
                int bottom = child.getMeasuredHeight();
                child.setVisibility(VISIBLE);
                child.layout(left, top, right, bottom);

                child.setPadding(0, 0, 0, 0);
                ((MonitorItemView) child).setStyle(isLandscape ? 2 : 1);

            } else {
                final int left = getWidth();
                final int top = getHeight();
                child.layout(left, top, 0, 0);
                child.setVisibility(GONE);
            }
        }

        selectedImageView.setVisibility(GONE);

        // Posts arg1 = 0 in the same way that layoutGrid posts 1.
        modeHandler.removeMessages(1);
        modeHandler.sendMessage(Message.obtain(modeHandler, 1, 0, 0));
    }


    /**
     * The new mode takes effect on the next layout pass; listeners hear of it only after that
     * pass, through the mode handler.
     */
    public void setMode(int newMode) {
        if (!changeModeAble) {
            return;
        }
        this.mode = newMode;
        requestLayout();
    }

    public void toggleMode() {
        // (0+1)%2 = 1 and (1+1)%2 = 0, so the call alternates between the two modes.
        setMode((getMode() + 1) % 2);
    }

    /**
     * Applies only in single mode. It is true when any later slot has a controller; for example,
     * focus 1 with only slot 3 bound returns true.
     */
    public boolean hasNextItem() {
        if (mode == 0) {
            for (int i = currentFocusIndex + 1; i < 4; i++) {
                final MonitorItemView itemView = getSplitItemView(i);
                if (itemView != null && itemView.getMonitorController() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves exactly one index forward, which need not be the next bound slot.
     */
    public void moveFocusNext() {
        if (hasNextItem()) {
            setCurrentFocusIndex(currentFocusIndex + 1);
            requestLayout();
        }

    }

    /**
     * Checks only the index bound, not whether the previous slot has a device.
     */
    public boolean canMovePrevious() {
        return mode == 0 && currentFocusIndex > 0;
    }

    public void moveFocusPrevious() {
        if (canMovePrevious()) {
            setCurrentFocusIndex(currentFocusIndex - 1);
            requestLayout();
        }
    }

    public void focusFirst() {
        setCurrentFocusIndex(0);
        requestLayout();
    }

    /**
     * Jumps to slot 3 whether or not it is bound; getLastHasDeviceIndex gives the last bound slot.
     */
    public void focusLast() {
        setCurrentFocusIndex(3);
        requestLayout();
    }

    /**
     * Passing the current index does nothing. The old and new indices must both be 0 to 3, because
     * their item views are dereferenced without null checks. In single mode the old stream is
     * paused and the new one resumed; grid mode leaves every stream running.
     */
    public void setCurrentFocusIndex(int currentFocusIndex) {
        if (currentFocusIndex == this.currentFocusIndex) {
            return;
        }
        final int oldIndex = this.currentFocusIndex;
        this.currentFocusIndex = currentFocusIndex;
        setSelectedImageViewLayout(this.currentFocusIndex);
        updateChildrenActive();
        if (mode == 0) {
            final MonitorItemView oldItemView = getSplitItemView(oldIndex);
            if (oldItemView.getMonitorController() != null) {
                oldItemView.getMonitorController().onPaused();
            }
            final MonitorItemView itemView = getSplitItemView(currentFocusIndex);
            if (itemView.getMonitorController() != null) {
                getSplitItemView(currentFocusIndex).getMonitorController().onResume();
            }
        }
    }

    /**
     * Scans down from getChildCount(), which is 5. Indices without a tagged item are skipped, so
     * the result is the highest slot with a controller, or -1 when no slot is bound.
     */
    public int getLastHasDeviceIndex() {
        for (int i = getChildCount(); i >= 0; i--) {
            View child = findViewWithTag(i);
            if (!(child instanceof MonitorItemView)) {
                continue;
            }
            final MonitorSplitItemViewController controller = ((MonitorItemView) child).getMonitorController();
            if (controller != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取模式      分屏：1   单个：0
     */
    public int getMode() {
        return mode;
    }

    public int getCurrentFocusIndex() {
        return currentFocusIndex;
    }

    public ImageView getSelectedImageView() {
        return selectedImageView;
    }

    /**
     * Covers the grid cell of the given index; for example, index 2 at 1080×720 gives
     * (0,360,540,720). It uses the current size, so before the first layout the overlay gets zero
     * size.
     */
    private void setSelectedImageViewLayout(int currentFocusIndex) {
        int index_x = currentFocusIndex % 2;
        int index_y = currentFocusIndex / 2;
        int index_left = index_x * (getWidth() / 2);
        int index_top = index_y * (getHeight() / 2);

        int right = index_left + (getWidth() / 2);
        int bottom = index_top + (getHeight() / 2);

        selectedImageView.layout(index_left, index_top, right, bottom);
    }

    /**
     * Binds at most four devices to slots 0 to 3 in list order. Extra devices are ignored, a null
     * or empty list changes nothing, and slots past the end of the list keep their earlier
     * binding. Each device must be a BaseIPC because of the cast, and every bound controller
     * reports to the shared SplitViewController.
     */
    public void setDevices(List<DeviceBase> devices) {
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < Math.min(devices.size(), 4); i++) {
                DeviceBase device = devices.get(i);
                View child = findViewWithTag(i);
                if (child != null && child instanceof MonitorItemView) {
                    MonitorItemView itemView = (MonitorItemView) child;
                    itemView.bindDevice((BaseIPC) device);
                    itemView.getMonitorController().setListener(monitorSplitViewController);
                }
            }
        }
    }


    /**
     * Acts only when arg1 differs from handlerMode; it then refreshes the children and notifies
     * the change listener. Returning false lets the plain Handler's own handleMessage run as well.
     */
    private Handler.Callback modeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                final int newMode = msg.arg1;
                if (handlerMode != newMode) {
                    Logs.debug(BaseMonitorSplitView.TAG, "current mode =" + newMode);
                    handlerMode = newMode;
                    refreshChildren();

                    if (changeListener != null) {
                        changeListener.onModeChanged(BaseMonitorSplitView.this, newMode);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Built without an explicit Looper, so messages are delivered on the looper of the thread that
     * constructed the view.
     */
    private Handler modeHandler = new Handler(modeCallback);

    /**
     * The last mode delivered to listeners. It starts at 0 because mode is declared and
     * initialised before it.
     */
    private int handlerMode = mode;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            // ignored, the gesture detector decides interception
        }
        // Every event that passes through interception reaches the detector, and its return value
        // becomes the interception decision.
        return gestureDetector.onTouchEvent(event);
    }


    /**
     * 交换主控设备
     */
    private void dispatchItemSwap(int oldIndex, int newIndex) {

        // Equal indices and single mode do nothing. In grid mode the SplitViewController is asked
        // to switch first, and onItemSwapped is reported only when the target cell has a bound
        // controller. currentFocusIndex itself is not changed here.
        if (oldIndex == newIndex) {
            return;
        }

        if (getMode() == 1) {
            monitorSplitViewController.switchFocus(oldIndex, newIndex);
            final MonitorItemView monitorItemView = getSplitItemView(newIndex);
            if (monitorItemView == null || monitorItemView.getMonitorController() == null) {
                return;
            }
            if (controlListener != null) {
                controlListener.onItemSwapped(BaseMonitorSplitView.this, oldIndex, newIndex);
            }
        }
    }


    //------------------------------------供外切的全局接口------start------------------------------------------------


    /**
     * 获得子窗口
     */
    public MonitorItemView getSplitItemView(int index) {
        // Returns null when no item has this tag, for example for index 4 or -1.
        View child = findViewWithTag(index);
        if (child instanceof MonitorItemView) {
            return (MonitorItemView) child;
        }
        return null;
    }


    public MonitorItemView getCurrentSplitItemView() {
        return getSplitItemView(currentFocusIndex);
    }


    public void setChangeModeAble(boolean changeModeAble) {
        this.changeModeAble = changeModeAble;
    }

    public List<MonitorItemView> getMonitorSplitItemViewList() {
        return splitItemViews;
    }

    public SplitViewController getMonitorSplitViewController() {
        return monitorSplitViewController;
    }

    /**
     * Matches the four items created in init.
     */
    public int getTotalCount() {
        return 4;
    }

    //------------------------------------供外切的全局接口------end------------------------------------------------


    /**
     * 创建item view
     */
    protected abstract View createItemView();

    //------------------------------------Listener------start------------------------------------------------


    public interface OnMonitorSplitViewChangeListener {
        /**
         * Called from the mode handler with 0 or 1, and only when that value differs from the last
         * one delivered.
         */
        void onModeChanged(BaseMonitorSplitView view, int currentMode);
    }

    public interface OnMonitorSplitViewControlListener {

        /**
         * 被单击
         */
        void onItemSingleTap(BaseMonitorSplitView view, int index);

        /**
         * 切屏
         */
        void onItemSwapped(BaseMonitorSplitView view, int oldIndex, int newIndex);

        /**
         * 被双击
         */
        void onItemDoubleTap(BaseMonitorSplitView view, int index);
    }

    //------------------------------------Listener------end------------------------------------------------
}
