/*
 * Shows one face slot in a two-column grid: either an empty slot that offers "add", or a stored
 * face with its image, a coloured status badge and a delete label. bindFace stores the record in
 * faceRecord, sizes the content area from the slot index, then fills the texts and image. Both
 * click handlers read faceRecord at click time and report to the listener with a type code (1 add,
 * 2 delete, 3 detail). So clicks follow the most recent bindFace, and they do nothing until a
 * listener is set.
 */
package com.cydalin.ui.facerecog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.facerecog.listener.FaceItemClickListener;
import com.cydalin.util.ScreenMetrics;

/**
 * 描述：显示人脸信息
 */
public class FaceItemView extends RelativeLayout{
    private Context context;

    /**
     * Null marks an empty slot; bindFace and both click handlers branch on it.
     */
    private FaceInfo faceRecord = null;

    private FaceItemClickListener clickListener;
    /**
     * The same default drawable serves as placeholder, fallback and error image, so a missing or
     * failing url still shows the default face.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.settings_face_default)
            .fallback(R.drawable.settings_face_default)
            .error(R.drawable.settings_face_default).build();

    private RelativeLayout contentLayout;
    private ImageView faceImage;
    private TextView nameText;
    private TextView statusText;
    private TextView deleteText;

    public FaceItemView(Context context) {
        this(context, null);
    }

    public FaceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The layout is inflated into this view itself, and that must happen before initViews, or
     * findViewById would find none of the child views.
     */
    public FaceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.view_face_recog_item, this);
        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_faceitem_content);
        faceImage = (ImageView) findViewById(R.id.iv_face_face);
        nameText = (TextView) findViewById(R.id.tv_face_name);
        statusText = (TextView) findViewById(R.id.tv_face_status);
        deleteText = (TextView) findViewById(R.id.tv_face_del);

        // Tapping the image opens the add flow on an empty slot and the detail flow on a filled
        // one.
        faceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceRecord == null) {
                    onAddClick();
                }else {
                    onDetailClick();
                }
            }
        });

        // The same label acts as "add" on an empty slot and "delete" on a filled one, matching the
        // text bindFace gives it.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceRecord == null) {
                    onAddClick();
                }else {
                    onDeleteClick();
                }
            }
        });
    }

    /**
     * index is zero-based and also drives layout; the name shows index + 1, so index 0 is labelled
     * with 1.
     */
    public void bindFace(int index, FaceInfo faceInfo) {
        faceRecord = faceInfo;

        applyItemLayout(context, index);
        nameText.setText(ResourceUtil.getFormattedString(R.string.facerecord_mag_item_name, new Object[]{index + 1}));

        String statusStr = null;

        // The early return skips the status badge and image loading, because there is no record to
        // read.
        if (faceRecord == null) {//添加
            deleteText.setTextColor(ResourceUtil.getColor(R.color.public_color_main));
            deleteText.setText(ResourceUtil.getString(R.string.facerecord_mag_item_add));
            faceImage.setImageResource(R.drawable.btn_title_icon_add_selector);
            statusText.setVisibility(GONE);
            return;
        }else {
            // A status other than 0, 1 or 2 leaves statusStr null, so the badge is hidden below.
            if (faceRecord.status == 0) {
                statusStr = ResourceUtil.getString(R.string.facerecord_mag_item_status_ing);
                statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_white));
                statusText.setBackgroundResource(R.drawable.shape_btn_solid_main_n);
            }else if (faceRecord.status == 1) {
                statusStr = ResourceUtil.getString(R.string.facerecord_mag_item_status_already);
                statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_remind));
                statusText.setBackgroundResource(R.drawable.shape_solid_power_save);
            }else if (faceRecord.status == 2) {
                statusStr = ResourceUtil.getString(R.string.facerecord_mag_item_status_unwork);
                statusText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_offline));
                statusText.setBackgroundResource(R.drawable.shape_solid_offline);
            }
        }

        if (StringUtils.isEmpty(statusStr)) {
            statusText.setVisibility(GONE);
        }else {
            statusText.setVisibility(VISIBLE);
            statusText.setText(statusStr);
        }

        // Reached only with a non-null record, so faceRecord.url is safe to read here.
        ImageLoader.showWithOptions(getContext(), faceRecord.url, faceImage, imageOptions);
        deleteText.setTextColor(ResourceUtil.getColor(R.color.public_color_text_primary));
        deleteText.setText(ResourceUtil.getString(R.string.facerecord_mag_item_del));
    }


    /**
     * 按屏幕宽度设置两列布局中内容区域的宽高和边距
     * @param index 条目位置
     */
    private void applyItemLayout(Context mContext, int index) {
        // Outer edges of the grid get the list margin L and the inner edges between columns get
        // the 3dp gap T, so every item is shortSide / 2 - L - T wide. Example with shortSide 1080,
        // L 30, T 9: width 501, and index 0 (top row) gets height 501 + 30 + 9 = 540, while index
        // 2 gets 501 + 9 + 9 = 519.
        int padding_left = (int) mContext.getResources().getDimension(R.dimen.public_list_margin);
        int padding_top = ScreenMetrics.dpToPx(mContext, 3.0F);

        int padding_top2 = padding_top;
        // Indices 0 and 1 form the first row, which gets the larger top margin.
        if (index < 2) {
            padding_top2 = padding_left;
        }

        // Even indices are the left column (L on the left, T on the right); odd indices are
        // mirrored.
        int padding_left2 = index % 2 == 0 ? padding_left : padding_top;
        int padding_right2 = index % 2 == 1 ? padding_left : padding_top;
        int itemWidth = ScreenMetrics.shortSide / 2 - padding_left2 - padding_right2;
        int itemheight = itemWidth + padding_top2 + padding_top;

        RelativeLayout.LayoutParams cParams = new LayoutParams(itemWidth, itemheight);
        cParams.setMargins(padding_left2, padding_top2, padding_right2, padding_top);
        contentLayout.setLayoutParams(cParams);
    }

    // 点击类型：1 添加，2 删除，3 详情
    private  void onAddClick() {
        if (clickListener != null) {
            clickListener.onFaceItemClick(faceRecord, 1);
        }
    }

    private void onDeleteClick() {
        if (clickListener != null) {
            clickListener.onFaceItemClick(faceRecord, 2);
        }
    }

    private  void onDetailClick() {
        if (clickListener != null) {
            clickListener.onFaceItemClick(faceRecord, 3);
        }
    }

    /**
     * Without a listener, every click handler returns without doing anything.
     */
    public void setOnFaceItemClickListener(FaceItemClickListener listener) {
        this.clickListener = listener;
    }
}
