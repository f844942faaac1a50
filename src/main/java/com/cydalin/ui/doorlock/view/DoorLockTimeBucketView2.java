package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

/**
 * 门锁用户授权时间桶
 *
 */
public class DoorLockTimeBucketView2 extends RelativeLayout {
    /**
     * 标题：#1
     */
    private TextView titleView;


    /**
     * 时间：0：00-23：59
     */
    private TextView timeView;

    /**
     * 删除
     */
    private ImageView deleteIcon;

    public DoorLockTimeBucketView2(Context context) {
        super(context);
        init(context, null);
    }

    public DoorLockTimeBucketView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DoorLockTimeBucketView2(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The background is set before inflating. Every setter uses the views found here, so all of
     * them depend on init having run in the constructor.
     */
    private void init(Context context, AttributeSet attrs) {
        setBackgroundColor(ResourceUtil.getColor(R.color.public_color_bg_protrude));
        LayoutInflater.from(context).inflate(
                R.layout.view_dlock_time_bucket2, this, true);
        titleView = (TextView) findViewById(R.id.tv_time_bucket_title);
        timeView = (TextView) findViewById(R.id.tv_time_bucket_time);
        deleteIcon = (ImageView) findViewById(R.id.iv_time_bucket_del);
    }

    public void setIndexText(String index) {
        this.titleView.setText(index);
    }

    public void setTimeBucketInfo(String timeBucket) {
        this.timeView.setText(timeBucket);
    }

    public void setOnDelClickListener(View.OnClickListener listener) {
        this.deleteIcon.setOnClickListener(listener);
    }

    /**
     * Only the time text is clickable through this method; the title is not.
     */
    public void setOnTimeClickListner(View.OnClickListener listener) {
        this.timeView.setOnClickListener(listener);
    }
}
