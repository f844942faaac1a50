/*
 * A list row that shows a device name, a package description and an effective-date chooser, and
 * toggles a selection mark when tapped. Construction inflates the layout and caches the child
 * views, and setupDevice must then run to fill all three parts and install the click handler. For
 * forever packages the date control becomes a fixed, non-clickable "immediate" label. For other
 * packages it is a two-choice spinner whose pick updates effectImmediately. Callers read
 * isPackageSelected and isEffectImmediately after user input, and can add their own tap listener
 * through setOnSelectListener.
 */
package com.cydalin.ui.cloudstore.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.spinner.NiceSpinner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CloudStoreDeviceView extends RelativeLayout {
    /**
     * Both flags start false; packageSelected changes only through setPackageSelected, and
     * effectImmediately only through the effect-date binding or the spinner choice.
     */
    private boolean packageSelected, effectImmediately=false;
    private View.OnClickListener selectListener;
    private TextView nameView, descriptionView;
    private ImageView selectImage;
    private NiceSpinner effectDateSpinner;

    public CloudStoreDeviceView(Context context) {
        this(context, null);
    }

    public CloudStoreDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudStoreDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains down to here, so the cached child views exist before any setter
        // runs.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the item's children directly, which is
        // what lets findViewById below find them.
        layoutInflater.inflate(R.layout.view_cloud_store_device_item, this);
        nameView = (TextView) findViewById(R.id.tv_cloud_store_device_name);
        descriptionView = (TextView) findViewById(R.id.tv_cloud_store_device_package_description);
        selectImage = (ImageView) findViewById(R.id.iv_cloud_store_package_select);
        effectDateSpinner = (NiceSpinner) findViewById(R.id.tv_cloud_store_device_effective_date);
    }

    public void setupDevice(String devName, DevCloudStoreInfo devStatus, String effectTime) {
        nameView.setText(devName);
        setCloudPackageInfo(devStatus);
        bindEffectDate(devStatus, effectTime);
        // The row toggles itself before the extra listener runs, so that listener sees the new
        // state through isPackageSelected; the listener field is read at click time, so
        // setOnSelectListener may be called before or after setupDevice.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudStoreDeviceView.this.setPackageSelected(!packageSelected);
                if (selectListener != null){
                    selectListener.onClick(v);
                }
            }
        });
    }

    public void setPackageSelected(boolean packageSelected) {
        this.packageSelected = packageSelected;
        // The image's selected state drives its drawable, keeping the mark in step with the flag.
        selectImage.setSelected(this.packageSelected);
    }

    public boolean isPackageSelected() {
        return packageSelected;
    }

    public boolean isEffectImmediately() {
        return effectImmediately;
    }

    private void bindEffectDate(DevCloudStoreInfo status, String effectDate) {
        // A null status does not count as forever, so it gets the date chooser.
        if (isForeverPackage(status)) {
            showImmediateEffect();
        } else {
            setChooseEffectDate(effectDate);
        }
    }

    private void setChooseEffectDate(String effectDate) {
        final String immediateText = ResourceUtil.getString(R.string.effect_immediately);
        // Reset because a rebound row may still hold true from an earlier forever package; the
        // spinner's first item is the date, not the immediate choice.
        effectImmediately = false;
        effectDateSpinner.setClickable(true);
        effectDateSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_arrow_bottom, 0);
        effectDateSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        effectDateSpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_main));
        effectDateSpinner.setBackgroundResource(R.drawable.shape_round_rect_3dp_solid_transparent_stroke_grey);

        // Order matters: index 0 is the formatted date and index 1 is the immediate text, which
        // the listener below matches by string equality. The items are copied into a LinkedList
        // rather than passing the fixed-size Arrays.asList view.
        List<String> effectList = new LinkedList<String>(Arrays.asList(
                formatEffectDate(effectDate), immediateText));
        effectDateSpinner.setItems(effectList);
        //选择生效日期
        effectDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selected = parent.getAdapter().getItem(position);
                // Picking the date item clears the flag again.
                effectImmediately = immediateText.equals(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private String formatEffectDate(String effectDate) {
        if (TextUtils.isEmpty(effectDate)) {
            // A null or empty date falls back to the current date from DateUtils.
            effectDate = DateUtils.getCurrentDate();
        }
        return ResourceUtil.formatString(R.string.format_date_effect, effectDate);
    }

    private void showImmediateEffect() {
        // Forever packages cannot choose a date, so the spinner turns into a plain label with no
        // arrow that does not respond to taps.
        effectImmediately = true;
        effectDateSpinner.setText(R.string.effect_immediately);
        effectDateSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        effectDateSpinner.setTextColor(ContextCompat.getColor(getContext(), R.color.public_color_main));
        effectDateSpinner.hideArrow();
        effectDateSpinner.setClickable(false);
        effectDateSpinner.setBackgroundResource(R.drawable.shape_round_rect_3dp_solid_transparent_stroke_main);
    }

    private boolean isForeverPackage(DevCloudStoreInfo status) {
        return status != null && status.isForeverEffectPackage();
    }

    private void setCloudPackageInfo(DevCloudStoreInfo devicePackage) {
        // Null info or type "normal" shows the plain string, with the period defaulting to 30 when
        // there is no info. Any other type shows the same text, colored over its full length.
        if (devicePackage == null || devicePackage.type.equals("normal")) {
            descriptionView.setText(ResourceUtil.formatString(R.string.clouds_sub_meal_type,
                    devicePackage != null ? devicePackage.period : 30));
        } else {
            SpannableString description = new SpannableString(ResourceUtil.formatString(R.string.clouds_sub_meal_type, devicePackage.period));
            description.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.public_color_text_primary)),
                    0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionView.setText(description);
        }
    }

    public void setOnSelectListener(OnClickListener listener) {
        this.selectListener = listener;
    }

}
