/*
 * Base holder for feedback message rows. It binds the time stamp, the sender icon and the
 * send-state views that message layouts may share. Subclasses call super.bind first and then fill
 * in their own content. The fail button and progress bar are optional per layout, and their state
 * is reset on every bind so recycled rows show the current message.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.ui.message.data.DateUtil;
import com.cydalin.ui.message.feedback.bean.FeedbackMessageItem;

public abstract class FeedbackViewHolder extends RecyclerView.ViewHolder {

    private TextView timeView;
    private ImageView iconView;
    private ImageButton sendFailButton;
    private ProgressBar sendingProgress;
    /**
     * Avatar options built for each holder: the default avatar is used for the placeholder,
     * missing and failed loads, with full corner rounding.
     */
    ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.personal_defaultavatar)
            .fallback(R.drawable.personal_defaultavatar)
            .error(R.drawable.personal_defaultavatar)
            .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
            .build();

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.tv_item_time);
        iconView = itemView.findViewById(R.id.imv_icon);
        sendFailButton = itemView.findViewById(R.id.btn_send_fail);
        sendingProgress = itemView.findViewById(R.id.pb_sending);
    }

    public void bind(Context context, final FeedbackMessageItem item) {
        timeView.setText(formatTime(item.data.ctime));
        bindIcon(context, item, iconView);
        // findViewById returns null when the layout lacks the view, so these parts are skipped for
        // such layouts.
        if (sendFailButton != null) {
            // status 2: sending failed, offer a resend
            if (2 == item.data.status) {
                sendFailButton.setVisibility(View.VISIBLE);
                // The listener is set again on every bind, so a tap resends the message currently
                // shown.
                sendFailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.onResendListener != null) {
                            item.onResendListener.onResend(item.data);
                        }
                    }
                });
            } else {
                sendFailButton.setVisibility(View.GONE);
            }
        }
        if (sendingProgress != null) {
            // status 0: still sending
            if (item.data.status == 0) {
                sendingProgress.setVisibility(View.VISIBLE);
            } else {
                sendingProgress.setVisibility(View.GONE);
            }
        }
    }

    public void bindIcon(Context context, FeedbackMessageItem item, ImageView iconView) {
        // Messages of type "feedback" show the stored user's avatar, looked up by user id; all
        // other types show the service icon.
        if ("feedback".equals(item.data.type)) {
            UserInfo user = UserLocalStore.loadUser();
            // With no stored user, or with a user id that is not positive, no avatar load is
            // started.
            if (user != null && user.user_id > 0) {
                ImageLoader.showWithOptions(context, AvatarUtils.getAvatarPath(user.user_id), iconView, avatarOptions);
            }
        } else {
            iconView.setImageResource(R.drawable.home_icon_service);
        }
    }

    protected String formatTime(String time) {
        // Parses the server time string into a Date and formats its millisecond value for display.
        return DateUtil.formatDayTime(DateUtils.parseDate(time).getTime());
    }
}
