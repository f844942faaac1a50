/*
 * A grid whose tiles are MonitorSplitItemView instances, built by createItemView with this view
 * passed in so each tile can compare its tag with the focused index. The public setters push
 * play-button and name-visibility settings out to every MonitorSplitItemView in
 * getMonitorSplitItemViewList.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MonitorSplitView extends BaseMonitorSplitView {

    public static final String TAG4 = "WsIPCV" + BaseMonitorSplitView.class.getSimpleName();

    public MonitorSplitView(Context context) {
        super(context.getApplicationContext());
    }

    public MonitorSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorSplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createItemView() {
         // Tiles are built with the application context, as is the base class in the one-argument
         // constructor.
         return new MonitorSplitItemView(getContext().getApplicationContext(),this);
    }

    public void setCanShowSplitItemViewPlayButton(int selectedIndex, boolean isShow){
        List<MonitorItemView> list = getMonitorSplitItemViewList();
        for (int i = 0; i < list.size(); i++) {
            MonitorItemView   item = list.get(i);
            if (item != null && item instanceof  MonitorSplitItemView){
                MonitorSplitItemView halfItem =  (MonitorSplitItemView)item;
                // Only the tile at list position selectedIndex may show its pause button, and only
                // when isShow is true; all other tiles get false.
                halfItem.setCanShowPlayButton(isShow && selectedIndex == i);
            }
        }
    }

    public void setIsHasPlayButton(boolean isHasPlayButton){
        List<MonitorItemView> list = getMonitorSplitItemViewList();
        for (MonitorItemView   item : list) {
            if (item != null && item instanceof  MonitorSplitItemView){
                MonitorSplitItemView halfItem =  (MonitorSplitItemView)item;
                halfItem.setIsHasPlayButton(isHasPlayButton);
            }
        }
    }

    public void setNameTextViewVisible(boolean visible) {
        List<MonitorItemView> allViews = getMonitorSplitItemViewList();
        for (MonitorItemView view : allViews) {
            // Tiles without a controller, which have never been bound, keep their current name
            // visibility.
            if (view instanceof MonitorSplitItemView && view.getMonitorController() != null) {
                ((MonitorSplitItemView)view).setNameTextViewVisible(visible);
            }
        }
    }

}
