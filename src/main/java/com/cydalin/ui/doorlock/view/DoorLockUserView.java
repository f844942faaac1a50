package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 门锁用户
 *
 */
public class DoorLockUserView extends RelativeLayout {
    /**
     * 左边头像图像
     */
    private ImageView iconView;

    /**
     * 时间桶icon
     */
    private ImageView timeIconView;

    /**
     * 用户id
     */
    private TextView idView;

    /**
     * 用户id标题
     */
    private TextView firstTitleView;

    /**
     * 昵称
     */
    private TextView nicknameView;

    /**
     * 昵称标题
     */
    private TextView secondTitleView;

    /**
     * 时间桶
     */
    private TextView agileContentView;

    /**
     * 时间桶标题
     */
    private TextView thirdTitleView;

    /**
     * 用户id是否有效
     */
    private TextView statusView;

    private View divider;

    private RelativeLayout centerLayout;

    public DoorLockUserView(Context context) {
        super(context);
        init(context, null);
    }

    public DoorLockUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DoorLockUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_dlock_user, this,
                true);
        iconView = (ImageView) findViewById(R.id.iv_header_icon);
        timeIconView = (ImageView) findViewById(R.id.iv_header_time);
        idView = (TextView) findViewById(R.id.tv_header_id);
        nicknameView = (TextView) findViewById(R.id.tv_header_nickname);
        agileContentView = (TextView) findViewById(R.id.tv_header_agilecontent);
        thirdTitleView = (TextView) findViewById(R.id.tv_header_third_title);
        statusView = (TextView) findViewById(R.id.tv_header_status);
        firstTitleView = (TextView) findViewById(R.id.tv_header_first_title);
        secondTitleView = (TextView) findViewById(R.id.tv_header_second_title);
        divider = findViewById(R.id.view_line_par);
        centerLayout = (RelativeLayout) findViewById(R.id.rl_userlist_admin);

        // 读取自定义属性
        if (attrs != null) {
            // The attributes are read by index: 0 is the status arrow (default shown), 1 is the
            // time icon (default hidden), 2 is the status text and 3 is the status color.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.DoorLockUserView);
            boolean showStatusArrow = typedArray.getBoolean(0, true);
            String status = typedArray.getString(2);
            int statusColor = typedArray.getColor(3, 0);
            boolean timeIconVisible = typedArray.getBoolean(1, false);
            setStatusArrow(showStatusArrow);
            setTimeIconVisible(timeIconVisible);
            if (!TextUtils.isEmpty(status)) {
                statusView.setText(status);
            }
            // The color is applied only when the attribute is present, because the fallback of 0
            // would give transparent text.
            if (typedArray.hasValue(3)) {
                statusView.setTextColor(statusColor);
            }
            // The TypedArray must be recycled after reading so it can be reused.
            typedArray.recycle();
        }

        centerLayout.setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_protrude));
    }

    public void setFirstContent(CharSequence content) {
        this.idView.setText(content);
    }

    public void setSecondContent(CharSequence content) {
        this.nicknameView.setText(content);
    }

    public void setThirdContent(CharSequence content) {
        this.agileContentView.setText(content);
    }

    public void setFirstTitle(CharSequence content) {
        this.firstTitleView.setText(content);
    }

    public void setSecondTitle(CharSequence content) {
        this.secondTitleView.setText(content);
    }

    public void setThirdTitle(CharSequence content) {
        this.thirdTitleView.setText(content);
    }

    /**
     * Only the three content texts change color; the titles and status keep theirs.
     */
    public void setInvalidColor() {
        int color = ResourceUtil.getColor(R.color.public_color_text_offline);
        idView.setTextColor(color);
        nicknameView.setTextColor(color);
        agileContentView.setTextColor(color);
    }

    public void setValidColor() {
        int color = ResourceUtil.getColor(R.color.public_color_text_primary);
        idView.setTextColor(color);
        nicknameView.setTextColor(color);
        agileContentView.setTextColor(color);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    public TextView getStatusTextView() {
        return statusView;
    }

    public RelativeLayout getCenterLayout() {
        return centerLayout;
    }

    public void setTimeIconVisible(boolean visible) {
        if (visible) {
            timeIconView.setVisibility(VISIBLE);
        } else {
            timeIconView.setVisibility(GONE);
        }
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    public void setStatusArrow(boolean bool) {
        // Shows the right arrow as the status text's end drawable, or removes every compound
        // drawable when false.
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, bool ? R.drawable.select_arrow_right : 0, 0);
    }

    public void setContentAlpha(boolean bool) {
        applyAlpha(this, bool);
    }

    /**
     * Walks the view tree and sets alpha on leaf views only, 0.4 when dimmed and 1 otherwise;
     * ViewGroups keep their own alpha. The divider is skipped. For example, setContentAlpha(true)
     * dims the avatar and texts but leaves the separator line fully opaque.
     */
    private void applyAlpha(ViewGroup parent, boolean bool) {
        float alpha = bool? 0.4f : 1f;
        int count = parent.getChildCount();
        for (int i=0; i<count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyAlpha((ViewGroup)child, bool);
            } else if (child != divider) {
                child.setAlpha(alpha);
            }
        }
    }

    /**
     * This class has no method that shows these two views again once hidden.
     */
    public void hideSecondaryTitles() {
        if (secondTitleView != null) {
            secondTitleView.setVisibility(GONE);
        }
        if (nicknameView != null) {
            nicknameView.setVisibility(GONE);
        }
    }
}
