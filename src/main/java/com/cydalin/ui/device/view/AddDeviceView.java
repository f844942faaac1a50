/*
 * An empty-state panel with an icon, a hint text and an embedded AddDeviceButton, configured from
 * AddButton styleable attributes or constructor arguments. The XML constructor reads its
 * attributes before inflating, so initView can apply the icon drawable and hint. setMode then
 * forwards the mode to the embedded button, which picks its label and click action. refreshIcon
 * replaces the icon with an image loaded from the app config's icon path.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;

public class AddDeviceView extends LinearLayout {
    private int mode = 0;

    private ImageView icon;
    private TextView hintView;
    private AddDeviceButton addButton;

    private boolean showIcon;
    private Drawable iconDrawable;
    private String hintText;

    public AddDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indexes used: 0 mode, 1 icon drawable, 2 hint string, 3 showIcon. The button
        // reads index 0 of the same styleable as its type.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddButton, 0, 0);

        if (typedArray.hasValue(0)) {
            this.mode = typedArray.getInt(0, 0);
        }
        if (typedArray.hasValue(3)) {
            this.showIcon = typedArray.getBoolean(3, false);
        }
        if (typedArray.hasValue(1)) {
            this.iconDrawable = typedArray.getDrawable(1);
        }
        if (typedArray.hasValue(2)) {
            this.hintText = typedArray.getString(2);
        }
        typedArray.recycle();
        // initView must run after the attributes are read, because it applies iconDrawable and
        // hintText. It must also run before setMode, which needs addButton.
        initView();
        setMode(mode);
        if (showIcon)
            refreshIcon();
    }

    public AddDeviceView(Context context) {
        this(context, null);
    }

    public AddDeviceView(Context context, int mode, boolean showIcon) {
        // The chained constructor has already applied mode 0. The mode given here then replaces
        // it, and showIcon is stored only after that.
        this(context);
        setMode(mode);
        this.showIcon = showIcon;
        if (showIcon) {
            refreshIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this panel and that no child handled,
        // so the panel does not pass taps to the views behind it.
        return true;
    }

    private void initView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_add_device, this);

        icon = (ImageView) layout.findViewById(R.id.iv_view_add_dev_icon);
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }

        hintView = (TextView) layout.findViewById(R.id.tv_view_add_hint);
        addButton = (AddDeviceButton) layout.findViewById(R.id.btn_view_add_dev);

        if (hintText != null) {
            hintView.setText(hintText);
        }
    }

    public void refreshIcon() {
        String imgPath = AppContext.getInstance().getAppConfig().getIconPath();
        // With an empty or null path the icon keeps whatever drawable it already shows, from
        // attributes or setImageResource.
        if (!TextUtils.isEmpty(imgPath)) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .build();
            ImageLoader.showWithOptions(getContext(), imgPath, icon, imageOptions);
        }
    }

    public void setBtnText(int resId) {
        addButton.setBtnText(resId);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Delegates to the button, which stores the type and sets the label for that type.
        addButton.setButtonType(mode);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setAddBtnVisibility(int visibility) {
        addButton.setVisibility(visibility);
    }

    public AddDeviceButton getAddButton() {
        return addButton;
    }

    public TextView getTvHint() {
        return hintView;
    }
}
