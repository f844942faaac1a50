/*
 * A labeled seek bar row with start and end icons, optional divider lines and an extra label shown
 * and hidden with animations. initView inflates the layout and applies XML attributes, read by
 * index, when they are present. It also registers a change listener that reports progress only
 * when a drag ends, so the OnProgressCommitListener gets one value per gesture and none from
 * setProgress. setEnabled passes the state on to the bar, the icons and the title when it is
 * visible.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * seekBar控件
 */

public class SeekBarItemView extends RelativeLayout {

    /**
     * This label is toggled with animations by setSynVisible.
     */
    private TextView synView;
    private TextView contentView;
    private SeekBar seekBar;
    private ImageView startIconView;
    private ImageView endIconView;
    private View lineView;
    private View lineMarginView;

    /**
     * Receives the final progress when a touch drag ends.
     */
    private OnProgressCommitListener seekBarListener;

    public SeekBarItemView(Context context) {
        super(context);
        // No attributes are read, so every element keeps its state from the layout.
        initView(context, null);
    }

    public SeekBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SeekBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_seekbar_item_view, this, true);
        synView = findViewById(R.id.tv_seekbar_item_syn);
        contentView = findViewById(R.id.tv_seekbar_item_content);
        seekBar = findViewById(R.id.sb_seekbar_item_seekbar);
        startIconView = findViewById(R.id.iv_seekbar_item_start);
        endIconView = findViewById(R.id.iv_seekbar_item_end);
        lineView = findViewById(R.id.view_seekbar_item_line);
        lineMarginView = findViewById(R.id.view_seekbar_item_line_margin);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.SeekBarItemView);
            // Indexes read here: 0 end icon, 1 start icon, 2 line, 3 line margin, 4 syn, 5
            // content, 6 title; each boolean falls back to its second argument.
            boolean synVisible = typedArray.getBoolean(4,
                    true);
            boolean contentVisible = typedArray.getBoolean(5,
                    true);
            boolean lineVisible = typedArray.getBoolean(2,
                    false);
            boolean lineMarginVisible = typedArray.getBoolean(3,
                    false);
            String title = typedArray.getString(6);
            Drawable startIcon = typedArray.getDrawable(1);
            Drawable endIcon = typedArray.getDrawable(0);
            // With the default of true, this hides synView if the layout made it visible.
            setSynVisible(synVisible);
            setContentVisible(contentVisible);
            setLineVisible(lineVisible);
            setLineMarginVisible(lineMarginVisible);
            // A missing title gives null, which clears the content text.
            setTitleText(title);
            // Icons from the layout stay unless an attribute supplies one.
            if (startIcon != null) {
                setStartIcon(startIcon);
            }
            if (endIcon != null) {
                setEndIcon(endIcon);
            }
            typedArray.recycle();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only when a drag ends; setProgress never calls this, so changes made by
                // code are not reported.
                if (seekBarListener != null) {
                    seekBarListener.onProgressCommitted(SeekBarItemView.this, seekBar.getProgress());
                }
            }
        });
    }

    private void setLineMarginVisible(boolean visible) {
        lineMarginView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setLineVisible(boolean visible) {
        lineView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSynVisible(boolean synVisible) {
        // true hides the label and false shows it. Both returns skip the call when the view is
        // already in the requested state, so the animation does not replay.
        if (synVisible && synView.getVisibility() != VISIBLE) {
            return;
        } else if (!synVisible && synView.getVisibility() == VISIBLE) {
            return;
        }
        // E.g. setSynVisible(false) on a hidden label makes it visible and attaches the show
        // animation.
        synView.setVisibility(synVisible ? GONE : VISIBLE);
        if (synVisible) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
            synView.setAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
            synView.setAnimation(animation);
        }
    }

    public void setContentVisible(boolean contentVisible) {
        contentView.setVisibility(contentVisible ? VISIBLE : GONE);
    }

    public void setTitleText(CharSequence text) {
        // null clears the text.
        contentView.setText(text);
    }

    public void setStartIcon(Drawable startIcon) {
        startIconView.setImageDrawable(startIcon);
    }

    public void setEndIcon(Drawable endIcon) {
        endIconView.setImageDrawable(endIcon);
    }

    public void setProgress(int progress) {
        // Does not reach the commit listener.
        seekBar.setProgress(progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A hidden title keeps its alpha.
        if (contentView.getVisibility() == VISIBLE) {
            contentView.setAlpha(enabled ? 1.0f : 0.4f);
        }
        seekBar.setEnabled(enabled);
        startIconView.setEnabled(enabled);
        endIconView.setEnabled(enabled);
        // The container's own flag is set last, after its children.
        super.setEnabled(enabled);
    }

    public void setOnSeekBarListener(OnProgressCommitListener listener) {
        this.seekBarListener = listener;
    }

    public interface OnProgressCommitListener {
        void onProgressCommitted(View view, int value);
    }
}
