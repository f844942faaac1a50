/*
 * Builds a list row that inflates a fixed layout into itself and then fills its icon, check mark,
 * main text, sub text, explanation and two divider lines from XML attributes when any are given.
 * Every constructor runs the same setup, so rows made in code and rows inflated from XML differ
 * only by their attributes. After setup, callers change the row through setIsSelect and through
 * the getters, which hand out the inner views. The selection state is held only in the check
 * mark's visibility.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

public class CustomUserSelectView extends RelativeLayout {

    private ImageView ivIcon;
    private ImageView ivCheck;
    private View partLine;
    private View fullLine;
    private TextView tvContent;
    private TextView tvSubContent;
    private TextView tvExplain;

    public CustomUserSelectView(Context context) {
        super(context);
        initView(context, null);
    }

    public CustomUserSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomUserSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this row and
     * findViewById on this row finds them. The one-argument constructor passes null attrs, which
     * skips all attribute handling and leaves the layout's own values in place.
     */
    private void initView(Context context, AttributeSet attrs) {
        setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_protrude));
        LayoutInflater.from(context).inflate(R.layout.view_dlock_user_select, this, true);
        ivIcon = (ImageView) findViewById(R.id.iv_select_icon);
        ivCheck = (ImageView) findViewById(R.id.iv_select_check);
        tvContent = (TextView) findViewById(R.id.tv_select_content);
        tvSubContent = (TextView) findViewById(R.id.tv_select_sub_content);
        tvExplain = (TextView) findViewById(R.id.tv_select_explain);
        partLine = findViewById(R.id.view_line_part);
        fullLine = findViewById(R.id.view_line_full);
        if (attrs != null) {
            // Attributes are read by position in the styleable array, not by name, so each index
            // here must match the position of the intended attribute in that array.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomUserSelectView);
            String content = typedArray.getString(1);
            int contentColor = typedArray.getColor(2, 0);
            float contentSize = typedArray.getDimension(0, 0);
            tvContent.setText(content);
            // A color of 0 (fully transparent) is treated as "not set" and keeps the layout's
            // color. A size of 0 likewise keeps the layout's text size.
            if (contentColor != 0) {
                tvContent.setTextColor(contentColor);
            }
            if (contentSize != 0) {
                // getDimension already returns pixels, so the size is applied in px units to avoid
                // scaling it a second time.
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            }

            String subContent = typedArray.getString(10);
            int subContentColor = typedArray.getColor(11, 0);
            float subContentSize = typedArray.getDimension(9, 0);
            tvSubContent.setText(subContent);
            if (subContentColor != 0) {
                tvSubContent.setTextColor(subContentColor);
            }
            if (subContentSize != 0) {
                tvSubContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, subContentSize);
            }

            String explain = typedArray.getString(3);
            boolean explain_visibility = typedArray.getBoolean(7, false);
            tvExplain.setText(explain);
            // The explanation, the check mark and both lines are hidden unless their boolean
            // attribute is present and true.
            tvExplain.setVisibility(explain_visibility ? VISIBLE : GONE);

            Drawable icon = typedArray.getDrawable(5);
            if(icon != null){
                ivIcon.setImageDrawable(icon);
            }

            boolean sign_visibility = typedArray.getBoolean(6, false);
            ivCheck.setVisibility(sign_visibility ? VISIBLE : GONE);

            boolean fullLine_visibility = typedArray.getBoolean(4, false);
            boolean partLine_visibility = typedArray.getBoolean(8, false);
            fullLine.setVisibility(fullLine_visibility ? VISIBLE : GONE);
            partLine.setVisibility(partLine_visibility ? VISIBLE : GONE);
            typedArray.recycle();
        }

        // The row height comes from a shared dimension. AbsListView params let the row serve
        // directly as a list item. A parent that adds this view with its own params replaces
        // these.
        final int height = ResourceUtil.getDimension(R.dimen.public_list_third_height);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    public void setIsSelect(boolean isSelect) {
        ivCheck.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    /**
     * The value is read back from the check mark, so it reflects the last setIsSelect call or,
     * before any call, the attribute.
     */
    public boolean getIsSelect() {
        return ivCheck.getVisibility() == View.VISIBLE;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public TextView getTvSubContent() {
        return tvSubContent;
    }

    public TextView getTvExplain() {
        return tvExplain;
    }

    public View getPartLine() {
        return partLine;
    }

    public View getFullLine() {
        return fullLine;
    }
}
