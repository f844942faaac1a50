/*
 * Presents one message as a modal summary: its type icon, creation time, text and a picture, plus
 * five colored tallies taken from the counts list. The picture url is chosen from the message
 * extras. When the url needs a signed address, the picture is loaded only after
 * VisitorCloudManager returns one. Back and outside touch cannot cancel the dialog. The left
 * button only closes it, and the right button closes it and opens the message detail screen; each
 * button logs its own behavior event.
 */
package com.cydalin.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.MessageUtils;
import com.cydalin.ui.message.data.DateUtil;
import com.cydalin.ui.message.data.MessageExtras;
import com.cydalin.ui.message.data.MessageManager;
import com.cydalin.ui.view.CustomDialog;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageImportanceDialog extends CustomDialog {
    private ImageView iconView;
    private TextView timeView;
    private TextView contentView;
    private ImageView imageView;
    private TextView disassembleText;
    private TextView lowPowerText;
    private TextView powerConsText;
    private TextView visitorMsgText;
    private TextView stayAlertText;

    /**
     * Shared by every load path: the same drawable covers loading, a null url and failure, and the
     * corners use the public 18px radius dimen.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.video_background_2)
            .fallback(R.drawable.video_background_2)
            .error(R.drawable.video_background_2)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_18px))
            .build();

    /**
     * Expected order is disassemble, low power, power consumption, visitor message, stay alert.
     * With fewer than five entries, those five texts keep whatever the layout set.
     */
    private List<Integer> counts;
    private SMessage message;

    public MessageImportanceDialog(Context context, SMessage messages, List<Integer> counts) {
        super(context);
        this.message = messages;
        this.counts = counts;
        initView(context);
    }

    private void initView(final Context context) {
        hideTitle();
        setCancelable(false);
        // Inflated with a null parent, so the root's layout_* attributes are not applied during
        // inflation.
        View moreView = LayoutInflater.from(context).inflate(R.layout.view_msg_importance_dialog, null);
        iconView = (ImageView) moreView.findViewById(R.id.imv_msg_icon);
        timeView = (TextView) moreView.findViewById(R.id.tv_msg_time);
        contentView = (TextView) moreView.findViewById(R.id.tv_msg_content);
        imageView = (ImageView) moreView.findViewById(R.id.imv_msg_image);

        disassembleText = (TextView) moreView.findViewById(R.id.tv_msg_disassemble);
        lowPowerText = (TextView) moreView.findViewById(R.id.tv_msg_low_power);
        powerConsText = (TextView) moreView.findViewById(R.id.tv_msg_power_cons);
        visitorMsgText = (TextView) moreView.findViewById(R.id.tv_msg_visitor_msg);
        stayAlertText = (TextView) moreView.findViewById(R.id.tv_msg_stay_alert);

        setContentView(moreView);

        setButtonTexts(context.getString(R.string.back_to_home), context.getString(R.string.view_detail));
        // The switch has no default branch, so any other ButtonType does nothing and leaves the
        // dialog open.
        setCallback(new DialogCallback() {
            @Override
            public void DialogsCallBack(ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dismiss();
                        UsageLogger.uploadBehaviorEvent("sy", "sy-xiaoxi", "sy-xiaoxi-tanchuangfanhui", 1, "");
                        break;
                    case rightButton:
                        dismiss();
                        ActivityLauncher.openMessageDetail(context, message);
                        UsageLogger.uploadBehaviorEvent("sy", "sy-xiaoxi", "sy-xiaoxi-tanchuangfchakan", 1, "");
                        break;
                }
            }
        });

        // Runs only after every view field above is assigned, because it writes to all of them.
        initViews();
    }

    private void initViews() {
        int resId = MessageUtils.getMessageIcon(message);
        iconView.setImageResource(resId);

        // A creation time that cannot be parsed leaves the time view empty rather than showing a
        // placeholder date.
        Date date = DateUtils.parseDate(message.getCreateTime());
        if (date != null) {
            String showTime = DateUtil.formatDateMinute(date.getTime());
            timeView.setText(showTime);
        }

        contentView.setText(MessageManager.getMessageText(message));

        // Picture source precedence: a non-empty show url loads directly; otherwise cap info is
        // used, and img url only when cap info is empty.
        String uri = MessageExtras.getShowUrl(message.getEx());
        if (!TextUtils.isEmpty(uri)) {
            ImageLoader.showWithOptions(context, uri, imageView, imageOptions);
        } else {
            // A non-empty path without "dev/" loads as it is. An empty path, or one containing
            // "dev/", goes to getSignUrl; for example, an empty cap info with img url
            // "a/dev/p.jpg" takes the signed route.
            String umpUrl = MessageExtras.getCapInfo(message.getEx());
            if (TextUtils.isEmpty(umpUrl))
                umpUrl = MessageExtras.getImgUrl(message.getEx());
            // 否则先请求可访问的地址，成功后再加载
            if (!TextUtils.isEmpty(umpUrl) && !umpUrl.contains("dev/")) {
                ImageLoader.showWithOptions(context, umpUrl, imageView, imageOptions);
            } else {
                VisitorCloudManager.getSignUrl(umpUrl, new ResultCallback() {
                    @Override
                    public void onResultCallback(int code, Object param) {
                        showSignImage(code, (String) param);
                    }

                    // Any code other than 200 leaves the placeholder in place; on 200, param is
                    // taken as the url to load.
                    public void showSignImage(int code, String uri) {
                        if (200 == code)
                            ImageLoader.showWithOptions(context, uri, imageView, imageOptions);
                    }
                });
            }
        }

        // Example: counts [0, 2, 0, 1, 0] colors the low power and visitor message lines with
        // rColor and the other three with gColor. Entries beyond the fifth are ignored.
        if (counts.size() >= 5) {
            int disassembleCount = counts.get(0);
            int lowPowerCount = counts.get(1);
            int powerConsCount = counts.get(2);
            int visitorMsgCount = counts.get(3);
            int stayAlertCount = counts.get(4);
            // Each format string receives one integer, and the default locale controls how its
            // digits are written.
            String disassemble = String.format(Locale.getDefault(), context.getString(R.string.msg_disassemble_count), disassembleCount);
            String lowPower = String.format(Locale.getDefault(), context.getString(R.string.msg_low_power_count), lowPowerCount);
            String powerCons = String.format(Locale.getDefault(), context.getString(R.string.msg_power_cons_count), powerConsCount);
            String visitorMsg = String.format(Locale.getDefault(), context.getString(R.string.msg_visitor_msg_count), visitorMsgCount);
            String stayAlert = String.format(Locale.getDefault(), context.getString(R.string.msg_stay_count_count), stayAlertCount);
            disassembleText.setText(disassemble);
            lowPowerText.setText(lowPower);
            powerConsText.setText(powerCons);
            visitorMsgText.setText(visitorMsg);
            stayAlertText.setText(stayAlert);

            int gColor = context.getResources().getColor(R.color.public_color_text_offline);
            int rColor = context.getResources().getColor(R.color.public_color_text_support);
            disassembleText.setTextColor(disassembleCount > 0 ? rColor : gColor);
            lowPowerText.setTextColor(lowPowerCount > 0 ? rColor : gColor);
            powerConsText.setTextColor(powerConsCount > 0 ? rColor : gColor);
            visitorMsgText.setTextColor(visitorMsgCount > 0 ? rColor : gColor);
            stayAlertText.setTextColor(stayAlertCount > 0 ? rColor : gColor);
        }
    }
}
