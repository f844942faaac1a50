/*
 * Lays out switch channels in a GridLayout, one SwitchGridItemView per channel, each tagged with
 * its Integer channel index so every per-item setter can find it through findViewWithTag. An item
 * can show a title, an icon and a status text. setStatus maps on, off or offline (null) to text,
 * colors and an icon taken from a fixed table for indexes 0 to 2. With animation enabled, the icon
 * fades between on and off through a transition drawable, while changes to or from offline swap
 * instantly. setOffline walks the children and marks each tagged item offline. Item margins must
 * be set before items are added.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class SwitchGridView extends GridLayout {

    public static final String TAG = "SwitchGridView";

    /**
     * One cell: a vertical stack whose children depend on the type. It also records its last
     * laid-out bounds.
     */
    public class SwitchGridItemView extends LinearLayout {

        /**
         * Both rects are updated in place on every layout and returned as the same objects, so
         * callers that keep them must copy them.
         */
        private Rect rectInWindow = new Rect(0, 0, 0, 0);
        private Rect rectInParent = new Rect(0, 0, 0, 0);

        private TextView titleView;
        private ImageView imageView;
        private TextView statusView;

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The window position comes from the frame the grid has just assigned; rectInParent
            // takes the l, t, r, b bounds passed in.
            int[] location = new int[2];
            getLocationInWindow(location);

            rectInWindow.left = location[0];
            rectInWindow.top = location[1];
            rectInWindow.right = location[0] + getWidth();
            rectInWindow.bottom = location[1] + getHeight();

            rectInParent.left = l;
            rectInParent.top = t;
            rectInParent.right = r;
            rectInParent.bottom = b;

            super.onLayout(changed, l, t, r, b);
        }

        public SwitchGridItemView(Context context, int type) {
            super(context);
            initItemView(context, type, null);
        }

        private void initItemView(Context context, int type, AttributeSet attrs) {
            setOrientation(VERTICAL);
            // One margin value is used above and below each of the three children.
            int margin = (int) getResources().getDimension(R.dimen.switcher_item_title_margin);
            // The pixel size is rounded to whole pixels and applied below in raw px units.
            float textSize = getResources().getDimensionPixelSize(R.dimen.public_text_size_support);

            // Title, icon and status views are built for every type, even when not added, so the
            // getters never return null; an unknown type adds none of them.
            titleView = new TextView(context, attrs);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(0, margin, 0, margin);
            titleView.setSingleLine(true);
            titleView.setGravity(Gravity.CENTER);
            // Exactly six ems wide on one line, with an ellipsis in the middle when longer, so
            // titles take equal width.
            titleView.setEms(6);
            titleView.setMaxEms(6);
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            imageView = new ImageView(context);
            LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER;
            imageParams.setMargins(0, margin, 0, margin);

            statusView = new TextView(context, attrs);
            statusView.setGravity(Gravity.CENTER);
            LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            statusParams.gravity = Gravity.CENTER;
            statusParams.setMargins(0, margin, 0, margin);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // type 0: title, icon and status; 1: icon and title; 2: icon only
            if (0 == type) {
                addView(titleView, layoutParams);
                addView(imageView, imageParams);
                addView(statusView, statusParams);
            } else if (1 == type) {
                addView(imageView, imageParams);
                addView(titleView, layoutParams);
            } else if (2 == type) {
                addView(imageView, imageParams);
            }
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getStatusView() {
            return statusView;
        }

        public Rect getRectInWindow() {
            return rectInWindow;
        }

        public Rect getRectInParent() {
            return rectInParent;
        }
    }

    public interface SwitchItemListener {
    }

    private SwitchItemListener touchClickListener;
    private List<Object> itemTags = new ArrayList<>();
    /**
     * Left and right margin applied to each item as it is added. It starts from the
     * switcher_item_margin dimension, cut to whole pixels by the int cast.
     */
    private int itemMargin = 0;
    /**
     * When true, on/off changes fade between icons; otherwise icons are swapped at once.
     */
    private boolean needAnimation;

    public SwitchGridView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public SwitchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public SwitchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public void setOnTouchClickListener(SwitchItemListener listener) {
        touchClickListener = listener;
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        itemMargin = (int) getResources().getDimension(R.dimen.switcher_item_margin);
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
    }

    public void setNeedAnimation(boolean need) {
        needAnimation = need;
    }

    /**
     * The tag is boxed into the item's tag and later matched by equals in findViewWithTag, which
     * returns the first match, so tags should be unique. The tag also selects the icon set. A null
     * image tag marks the state as unknown, so the first animated status change sets the icon
     * directly. The margin is read now, so a later setItemMargin leaves existing items unchanged.
     */
    public void addItem(String title, int tag, int type) {
        SwitchGridItemView itemView = new SwitchGridItemView(getContext(), type);
        itemView.getTitleView().setText(title);
        itemView.getImageView().setTag(null);
        itemView.getImageView().setImageDrawable(createIconDrawable(tag, null));
        itemView.getStatusView().setText(R.string.switch_status_off);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Only left and right margins; vertical spacing comes from the item's own child margins.
        layoutParams.setMargins(itemMargin, 0, itemMargin, 0);
        itemView.setTag(tag);

        addView(itemView, layoutParams);
    }

    /**
     * Null means offline: off text, with status and title both in the offline color. True and
     * false show on or off text, with the status in the main or explain color. Text and colors
     * change at once; only the icon may animate.
     */
    public void setStatus(int tag, Boolean status) {
        if (status == null) {
            setStatusText(tag, getResources().getString(R.string.switch_status_off));
            setStatusTextColor(tag, getResources().getColor(R.color.public_color_text_offline));
            setTitleColor(tag, getResources().getColor(R.color.public_color_text_offline));
        } else {
            if (status) {
                setStatusText(tag, getResources().getString(R.string.switch_status_on));
                setStatusTextColor(tag, getResources().getColor(R.color.public_color_main));
                setTitleColor(tag, getResources().getColor(R.color.public_color_text_explain));
            } else {
                setStatusText(tag, getResources().getString(R.string.switch_status_off));
                setStatusTextColor(tag, getResources().getColor(R.color.public_color_text_explain));
                setTitleColor(tag, getResources().getColor(R.color.public_color_text_explain));
            }
        }

        if (!needAnimation) {
            updateItemIcon(tag, status);
        } else {
            updateItemWithAnimation(tag, status);
        }
    }

    public void setOffline() {
        View view;
        int tag;
        // Only SwitchGridItemView children with an Integer tag are touched. Each goes through
        // setStatus with null, which never animates because changes to offline swap directly.
        for (int index = 0; index < getChildCount(); index++) {
            view = getChildAt(index);
            if (view == null) {
                continue;
            }
            if (!(view instanceof SwitchGridItemView)) {
                continue;
            }
            Object value = view.getTag();
            if (value instanceof Integer) {
                tag = (Integer) value;
                setStatus(tag, null);
            }
        }
    }

    /**
     * Casting the Object tag to int unboxes it, so the tag must be an Integer.
     */
    private void updateItemIcon(Object tag, Boolean status) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }
        SwitchGridItemView itemView = (SwitchGridItemView) view;
        // A fresh drawable is set on every call, even when the status has not changed.
        itemView.getImageView().setImageDrawable(createIconDrawable((int) tag, status));
    }

    private void updateItemWithAnimation(Object tag, Boolean status) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }

        SwitchGridItemView itemView = (SwitchGridItemView) view;
        // The image view's tag holds the last status shown, and addItem clears it to null. ==
        // compares identity, and autoboxed Booleans are the shared TRUE and FALSE objects, so a
        // repeated state from a boxed value returns here without redrawing.
        Boolean oldStatus = (Boolean) itemView.getImageView().getTag();
        if (oldStatus == status) {
            return;
        }
        itemView.getImageView().setTag(status);
        TransitionDrawable transitionDrawable;
        // Moving to or from offline swaps the drawable at once; only off-to-on and on-to-off fade,
        // over 500 ms.
        if (oldStatus == null || status == null) {
            itemView.getImageView().setImageDrawable(createIconDrawable((int) tag, status));
        } else {
            transitionDrawable = createTransitionDrawable((int) tag, status);
            itemView.getImageView().setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }
    }

    /**
     * Loads the transition resource for the new state of channels 0 to 2 and casts it to
     * TransitionDrawable; any other tag returns null.
     */
    private TransitionDrawable createTransitionDrawable(int tag, boolean status) {
        int resId = 0;
        switch (tag) {
            case 0:
                if (status) {
                    resId = R.drawable.transition_switch_light1_on;
                } else {
                    resId = R.drawable.transition_switch_light1_off;
                }
                break;
            case 1:
                if (status) {
                    resId = R.drawable.transition_switch_light2_on;
                } else {
                    resId = R.drawable.transition_switch_light2_off;
                }
                break;
            case 2:
                if (status) {
                    resId = R.drawable.transition_switch_light3_on;
                } else {
                    resId = R.drawable.transition_switch_light3_off;
                }
                break;
            default:
                return null;
        }

        return (TransitionDrawable) ResourceUtil.getDrawable(resId);
    }

    /**
     * Three states per channel: null is offline, true is on, false is off. Tags outside 0 to 2
     * fall back to the channel 1 offline icon; for example, tag 5 with status true still gets
     * switchline1_offline.
     */
    private Drawable createIconDrawable(int tag, Boolean status) {
        int resId = R.drawable.device_control_switchline1_offline;
        switch (tag) {
            case 0:
                if (status == null) {
                    resId = R.drawable.device_control_switchline1_offline;
                } else {
                    if (status) {
                        resId = R.drawable.device_control_switchline1_on;
                    } else {
                        resId = R.drawable.device_control_switchline1_off;
                    }
                }
                break;
            case 1:
                resId = status == null ? R.drawable.device_control_switchline2_offline :
                        (status ? R.drawable.device_control_switchline2_on : R.drawable.device_control_switchline2_off);
                break;
            case 2:
                resId = status == null ? R.drawable.device_control_switchline3_offline :
                        (status ? R.drawable.device_control_switchline3_on : R.drawable.device_control_switchline3_off);
                break;
            default:
                break;
        }
        return ResourceUtil.getDrawable(resId);
    }

    /**
     * Like the other tag-based setters, this does nothing when no view has the tag or the match is
     * not an item view.
     */
    public void setTitle(Object tag, String title) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }

        SwitchGridItemView itemView = (SwitchGridItemView) view;
        itemView.getTitleView().setText(title);
    }

    /**
     * setStatus also writes this color on every status change, so a color set here lasts only
     * until the next setStatus.
     */
    public void setTitleColor(Object tag, int color) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }

        SwitchGridItemView itemView = (SwitchGridItemView) view;
        itemView.getTitleView().setTextColor(color);
    }

    /**
     * For items not of type 0 the status view is not attached, so the text is stored but not
     * visible.
     */
    public void setStatusText(Object tag, String title) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }

        SwitchGridItemView itemView = (SwitchGridItemView) view;
        itemView.getStatusView().setText(title);
    }

    public void setStatusTextColor(Object tag, int color) {
        View view = findViewWithTag(tag);
        if (view == null) {
            return;
        }
        if (!(view instanceof SwitchGridItemView)) {
            return;
        }

        SwitchGridItemView itemView = (SwitchGridItemView) view;
        itemView.getStatusView().setTextColor(color);
    }

}
