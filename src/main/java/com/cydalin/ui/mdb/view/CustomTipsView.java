/*
 * A tip banner that shows a message, an optional link after it and an optional dot, all set up
 * once in the constructor from XML attributes. The attributes are read by index from the
 * CustomTipsView styleable, and the typed array is recycled after the last read. A tap on the link
 * goes to the listener set by setOnTipclickListener. That listener is looked up at tap time, so it
 * may be set after inflation. setText later replaces the whole message, link included.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

public class CustomTipsView extends LinearLayout {
    private ImageView tipsBackground;
    private TextView msgView;
    private String tipText;
    private String linkText;

    private OnClickListener tipClickListener;
    private TextView dotView;

    public CustomTipsView(Context context) {
        this(context, null);
    }

    public CustomTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        // Indexes read here: 0 link text, 1 dot color, 2 show dot, 3 show background, 4 tip text,
        // 5 text size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTipsView);
        boolean showDot = typedArray.getBoolean(2, false);
        int dotColor = typedArray.getColor(1, 0);
        linkText = typedArray.getString(0);
        dotView.setVisibility(showDot ? VISIBLE : GONE);
        // 0 is the default and counts as unset, so the layout's color stays; a color value of 0 is
        // never applied.
        if (dotColor != 0) {
            dotView.setTextColor(dotColor);
        }
        tipText = typedArray.getString(4);
        if (!StringUtils.isEmpty(tipText)) {
            SpannableStringBuilder msgBuilder = new SpannableStringBuilder(msgView.getText());
            msgBuilder.append(tipText);
            // The tip text replaces the message from the layout before any link is appended.
            msgView.setText(tipText);
        }
        if (!StringUtils.isEmpty(linkText)) {
            SpannableString linkSpan = new SpannableString(linkText);
            // The underline, click and color spans each cover the whole link text.
            linkSpan.setSpan(new UnderlineSpan(), 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (tipClickListener != null) {
                        tipClickListener.onClick(widget);
                    }
                }
            };
            linkSpan.setSpan(clickSpan, 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_main));
            linkSpan.setSpan(colorSpan, 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link is appended after whatever text the view now holds, so it follows the tip
            // text.
            SpannableStringBuilder builderLink = new SpannableStringBuilder(msgView.getText());
            builderLink.append(linkSpan);
            msgView.setText(builderLink);
            msgView.setMovementMethod(LinkMovementMethod.getInstance());//使超文本可点击
            // Removes the colored highlight that would be drawn over a pressed link.
            msgView.setHighlightColor(Color.TRANSPARENT);
        }
        // The background shows unless the attribute turns it off.
        boolean isShowBg = typedArray.getBoolean(3, true);
        tipsBackground.setVisibility(isShowBg ? VISIBLE : GONE);
        Drawable transparentDrawable = ResourceUtil.getDrawable(R.drawable.transparent);
        // Without the dot, a transparent drawable still fills the left drawable slot.
        Drawable showDotDrawable = showDot ? ResourceUtil.getDrawable(R.drawable.guide_dot_pressed_1) : transparentDrawable;
        msgView.setCompoundDrawablesWithIntrinsicBounds(showDotDrawable, null, null, null);
        // The size is read in pixels and applied in pixels; 0 or less keeps the layout's size.
        float textSize = typedArray.getDimension(5, 0);
        if (textSize > 0) {
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Recycled only after the last attribute read.
        typedArray.recycle();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_custom_tips, this, true);
        tipsBackground = findViewById(R.id.iv_tips_bg);
        msgView = findViewById(R.id.tv_tips_msg);
        dotView = findViewById(R.id.tv_dot);
    }

    public void setOnTipclickListener(OnClickListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    public void setText(SpannableString ss) {
        // Replaces the whole message, including any link and its spans.
        if (msgView != null) {
            msgView.setText(ss);
        }
    }

    public String getText() {
        String result = null;
        if (msgView != null) {
            // Returns plain text with the spans dropped; the result is null only if msgView was
            // never found.
            result = msgView.getText().toString();
        }
        return result;
    }
}
