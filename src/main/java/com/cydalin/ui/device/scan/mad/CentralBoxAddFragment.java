/*
 * Central box add screen: it supplies four tips, a gateway tip image and icons, and an event key,
 * allows skipping, and leaves the added device's rows read-only. In the third tip, the last two
 * characters become a link. The link asks the host to set up its location helper when the host is
 * a ManuallyAddDeviceDetailActivity.
 */
package com.cydalin.ui.device.scan.mad;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class CentralBoxAddFragment extends BaseManuallyAddFragment {
    public static final String CENTRAL_BOX_TAG = "c";

    @Override
    protected void bindDevice(DeviceBase device) {
        nameItem.setClickable(false);
        nameItem.setItemArrow(false);
        positionItem.setVisibility(View.GONE);
        typeItem.setVisibility(View.GONE);
    }

    @Override
    protected CharSequence[] getTips() {
        CharSequence tips[] = new CharSequence[]{ResourceUtil.getString(R.string.add_dev_cbox_tips_01), ResourceUtil.getString(R.string.add_dev_cbox_tips_02), ResourceUtil.getString(R.string.add_dev_cbox_tips_03), ResourceUtil.getString(R.string.add_dev_cbox_tips_04)};
        SpannableString ss = new SpannableString(tips[2]);
        ClickableSpan storageLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() instanceof ManuallyAddDeviceDetailActivity) {
                    ((ManuallyAddDeviceDetailActivity) getActivity()).initLocationHelper();
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ResourceUtil.getColor(R.color.public_color_main));
            }
        };
        // The link covers the last two characters; for example, a 20-character tip is linked on
        // indexes 18 to 20. The tip needs at least two characters, otherwise setSpan gets a
        // negative start and throws.
        ss.setSpan(storageLink, tips[2].length() - 2, tips[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips[2] = ss;
        return tips;
    }

    @Override
    protected Integer getTipIcon() {
        return R.drawable.deviceadd_gateway_img1;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.CentralBox;
    }

    @Override
    protected int getIconResource(boolean light) {
        return light ? R.drawable.device_add_gateway_n : R.drawable.device_add_gateway_d;
    }

    @Override
    protected String getTypeKey() {
        return "wangguan";
    }

    @Override
    public boolean supportsSkip() {
        return true;
    }
}
