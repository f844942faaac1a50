/*
 * Shows a list of options in a PopupWindow anchored below a view, optionally dimming the window or
 * laying a dark mask over the resumed activity. The constructor inflates a container layout.
 * buildPopup (or showList) then re-inflates the list layout, wires the adapter and click handling,
 * and creates the PopupWindow. showAt only does something after that. Item clicks report the
 * position through resultCallback, and dismissing the popup undoes the dimming and mask.
 */
package com.cydalin.ui.settings.family;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.ActivityTracker;

/**
 * 一个在PopupWindow中使用ListView 实现弹出列表的示例<br>
 * 可设置 ListView的布局及item和选项的字符串、图标，列表点击监听器等
 */
public class PopupListMenu {
    //上下文
    private Context context;
    //弹出列表容器  流程 PopupWindow -> content ->listview -> adapter -> item
    private PopupWindow popupWindow = null;
    //弹出窗口父窗体
    private Window window;
    //背景透明度开关
    private boolean dimBackground = false;
    //弹出列表容器(线性布局)
    private LinearLayout contentView;
    //ListView
    private ListView listView;
    //Item字符串适配器
    private PopupItemAdapter adapter;
    //显示遮罩开关
    private boolean showMaskEnabled = false;
    /**
     * Created on first showAt with the mask enabled, and dropped on dismiss, so each showing
     * builds a fresh one.
     */
    private LinearLayout maskView;
    private ResultCallback<Integer> resultCallback;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * Unusable no-argument form; the public constructors always set the context and inflate a
     * layout.
     */
    private PopupListMenu() {

    }

    public PopupListMenu(Context context, int contentResId) {
        this.context = context;
        inflateLayout(contentResId);
    }

    public void setResultCallback(ResultCallback<Integer> resultCallback){
        // A null argument is ignored, so an existing callback cannot be cleared this way.
        if (resultCallback !=null){
            this.resultCallback = resultCallback;
        }
    }

    public PopupListMenu(Context context) {
        this(context, R.layout.view_custom_popwindow_listview);
    }

    private void inflateLayout(int resId) {
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(resId, null);
        listView = (ListView) contentView.findViewById(R.id.popwindow_listview_layout);
    }

    public void showList(String[] strings, int[] images, int itemLayout, int lvLayout, int[] textColors, int wrapContent) {
        // Fixes the height mode to 1, which means wrap content. wrapContent still chooses the
        // width: 0 gives match-parent, anything else wrap-content.
        buildPopup(strings, images, itemLayout, lvLayout, textColors, wrapContent,1);
    }

    public void buildPopup(final String[] list, final int[] images, final int item, int lv,
                        int[] textColor,int wrapContent,int WrapHeight) {
        // Replaces the views inflated by the constructor. contentView and listView now come from
        // lv, so the lv layout must contain popwindow_listview_layout.
        inflateLayout(lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultCallback !=null){
                    SparseArray<Boolean> datas = adapter.getCheckedStates();
                    // The callback gets code 0 and the position when the adapter has no stored
                    // state for it, or the stored state is true. A stored false suppresses the
                    // callback.
                    if (datas.get(position) == null || datas.get(position)){
                        resultCallback.onResultCallback(0, position);
                    }
                }
                // Dismissal is decided separately, from the adapter's isChecked for that position.
                if (adapter.isChecked(position)){
                    popupWindow.dismiss();
                }
            }
        });
        adapter = new PopupItemAdapter(context, list, images, item);
        if (textColor != null) {
            adapter.setTextColors(textColor);
        }
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(context);
            if (wrapContent == 0)
                popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            else {
                popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
            }
            // Same mapping as the width: 0 gives match-parent, anything else wrap-content.
            if (WrapHeight == 0)
                popupWindow.setHeight(LayoutParams.MATCH_PARENT);
            else {
                popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity and removes the mask, mirroring what showAt applied,
                // before the external listener is told.
                if (dimBackground) {
                    setWindowAlpha(window, 1.0f);
                }
                if (showMaskEnabled) {
                    hideMask();
                }
                if(popupWindow != null && dismissListener != null){
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void showAt(View view, int xOffset, int yOffset) {
        // Does nothing until buildPopup has created the window.
        if (popupWindow != null) {
            popupWindow.showAsDropDown(view, xOffset, yOffset);
            if (dimBackground) {
                // Dims the parent window to 40% opacity while the popup is open.
                setWindowAlpha(window, .4f);
            }
            if (showMaskEnabled) {
                showMask();
            }
        }
    }

    /**
     * 设置背景透明度
     */
    private void setWindowAlpha(Window window, float alpha) {
        // With no window set, dimming is silently skipped.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * 创建遮罩层
     */
    private void createMask() {
        maskView = new LinearLayout(context);
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_black_transparent_60));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        // The mask is attached to whichever activity is currently resumed. If none is, the view is
        // still created but never added, so showing it has no visible effect.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity != null) {
            activity.getWindow().addContentView(maskView, lp);
        }
    }
    private void showMask() {
        if (maskView == null) {
            createMask();
        }
        maskView.setVisibility(View.VISIBLE);
    }
    private void hideMask() {
        if (maskView != null) {
            // The view is hidden, not removed from the activity, and the reference is cleared, so
            // the next showMask adds a new mask view.
            maskView.setVisibility(View.GONE);
            maskView = null;
        }
    }
}
