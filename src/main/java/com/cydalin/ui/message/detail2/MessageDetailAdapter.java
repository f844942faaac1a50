/*
 * Binds message rows in a RecyclerView, each showing title, content with tappable deep links,
 * time, an optional date header, an icon from the member cache or device list, and an optional
 * image or video preview. Media previews load either a display URL directly or a URL signed
 * through the visitor cloud service, and the holder's boundMessage lets late callbacks detect that
 * the row was rebound. Load errors show an expired or a failed badge depending on the storage
 * period set by applyVisitorPeriod, and failures are reported to the MessageActionListener. Row
 * taps and media taps rebuild a GoMessage from the message's notifyText to decide where to
 * navigate.
 */
package com.cydalin.ui.message.detail2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.h.deeplink.DeepLinkParser;
import com.cydalin.business.push.deeplink.bean.DeepLinkEntry;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.business.push.deeplink.bean.DeepLinkResult;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.LongClickLinkMovementMethod;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.coredev.service.bean.CloudStoreProfile;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.data.DateUtil;
import com.cydalin.ui.message.data.DeviceIcon;
import com.cydalin.ui.message.data.MemberCache;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.notify.action.AlbumMediaAction;
import com.cydalin.ui.message.notify.action.MediaEventAction;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.PushGoAction;

import java.util.LinkedList;
import java.util.List;

public class MessageDetailAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the rows; callers' lists are copied in, so later changes to them
     * do not show until the next update.
     */
    private List<UMessage> messages = new LinkedList<>();
    private Context context;
    private String userId;
    private ImageOptions avatarOptions;
    private ImageOptions videoOptions;
    /**
     * Visitor storage period in days; 0 until applyVisitorPeriod supplies a profile, which keeps
     * isExpired from ever returning true.
     */
    private int period;
    /**
     * Receives onMessageFailed from showFailed; may be null.
     */
    private MessageActionListener listener;

    /**
     * Avatars use the user icon for placeholder, fallback and error with radius
     * public_radius_full; media previews use video_background_2 in every state with radius
     * public_radius_18px.
     */
    public MessageDetailAdapter(Context context) {
        this.avatarOptions = new ImageOptions.Builder().placeholder(R.drawable.home_icon_user)
                .fallback(R.drawable.home_icon_user)
                .error(R.drawable.home_icon_user)
                .radius(ResourceUtil.getDimension(R.dimen.public_radius_full))
                .build();
        videoOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.video_background_2)
                .fallback(R.drawable.video_background_2)
                .error(R.drawable.video_background_2)
                .radius(ResourceUtil.getDimension(R.dimen.public_radius_18px))
                .build();
        this.context = context;
        this.userId = String.valueOf(ComponentHub.getComponent(UserSession.class).getUserId());
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list. In addMode the new rows are the last count entries. With 25
     * messages and count 5, pos is 20 and notifyItemRangeChanged(19, 6) starts one row earlier. Otherwise pos stays 0.
     * A count of zero or less redraws everything.
     */
    public void updateMessages(List<UMessage> messages, int count, boolean addMode) {
        this.messages.clear();
        int pos = 0;
        if (messages != null && !messages.isEmpty()) {
            this.messages.addAll(messages);
            if(addMode) {
                pos = this.messages.size() - count;
            }
        }
        if(count > 0) {
            // With 5 messages and count 5, pos is 0, so the check fails and the rows are reported
            // as inserted at 0.
            if(addMode && (pos-1 >= 0)) {
                notifyItemRangeChanged(pos-1, count+1);
            } else {
                notifyItemRangeInserted(pos, count);
            }
        } else {
            notifyDataSetChanged();
        }

  }

    /**
     * Replaces all rows without range hints; a null or empty list clears the adapter.
     */
    public void setMessages(List<UMessage> messages) {
        this.messages.clear();
        if (messages != null && !messages.isEmpty()) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    /**
     * A null profile leaves the period as it is. Redrawing every row makes the images load again,
     * so their error callbacks see the new period.
     */
    public void applyVisitorPeriod(CloudStoreProfile profile) {
        if(profile == null) {
            return;
        }
        this.period = profile.period;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.msg_view_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UMessage message = messages.get(position);
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        // Set before any asynchronous load starts, so a sign-URL callback for an earlier message
        // bound to this reused holder can tell it no longer matches.
        viewHolder.boundMessage = message;
        viewHolder.messageLayout.setVisibility(View.VISIBLE);

        viewHolder.titleText.setText(message.title);
        // Plain text first; bindLinks replaces it with spanned text only when the parser finds
        // links.
        viewHolder.contentText.setText(message.content);
        viewHolder.timeText.setText(DateUtil.formatDayTime(message.createTime));
        viewHolder.headerTimeText.setText(message.dateLabel);
        //是否需要显示SectionTile
        viewHolder.headerTimeText.setVisibility(TextUtils.isEmpty(message.dateLabel)?View.GONE:View.VISIBLE);

        // Each tap parses notifyText again. A non-fallback PushGoAction handles the message;
        // otherwise only a non-empty url is opened, and with no url the tap is ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.notifyText != null) {
                    Logs.debug("message", message.notifyText);
                }
                GoMessage msg = MessageNotifier.buildNotifyInfo(MessageNotifier.deserialize(message.notifyText), message.notifyText);
                PushGoAction action = new PushGoAction(context, msg.type);
                if(!action.isFallbackAction()) {
                    action.launch(msg);
                } else if (!TextUtils.isEmpty(msg.url)) {
                    ActivityLauncher.openUrlSmart(context, msg.url);
                }
            }
        });
        bindMedia(message, viewHolder);
        loadIcon(message, viewHolder);
        //处理超链接
        bindLinks(viewHolder.contentText, message.content, viewHolder.itemView);
    }

    private void loadIcon(UMessage message, DetailViewHolder holder) {
        // Positive operatorId means a family member. An uncached member loads an empty URL, so the
        // home_icon_user placeholder, fallback and error images apply.
        if (message.operatorId > 0) {
            int userId = message.operatorId;
            FamilyMemberInfo member = MemberCache.getInstance().getMember(userId);
            String avatar = member != null ? member.avatar : "";
            ImageLoader.showWithOptions(context, avatar, holder.iconImage, avatarOptions);
        } else if (!TextUtils.isEmpty(message.deviceId)) {
            //显示设备Icon
            DeviceBase devInfo = DeviceCenter.getInstance().getDevice(message.deviceId);
            if (devInfo != null) {
                // A known device's category picks the icon, taking precedence over message.type.
                DeviceIcon icon = DeviceIcon.get(devInfo.category);
                holder.iconImage.setImageResource(icon.iconId);
            } else {
                // message.type must be non-null whenever the device is not found or there is no
                // userId or deviceId.
                holder.iconImage.setImageResource(message.type.iconId);
            }
        } else {
            holder.iconImage.setImageResource(message.type.iconId);
        }
    }


    private void bindMedia(final UMessage message, final DetailViewHolder holder) {
        // Each branch sets mediaLayout visibility explicitly because a reused holder may still
        // show the previous row's preview. A NONE message with a mediaUrl shows that URL unsigned
        // and without a play button, and a tap opens the album page.
        if (message.mediaType == UMessage.MediaType.NONE) {
            //只有背景图的消息
            holder.videoPlayView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.mediaUrl)) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                showImage(message, message.mediaUrl, holder, false);
                holder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideoPage(message);
                    }
                });
            } else {
                holder.mediaLayout.setVisibility(View.GONE);
            }
        } else {
            // Image and video messages go through loadMedia; only VIDEO shows the play button, and
            // a tap opens the media event page.
            holder.mediaLayout.setVisibility(View.VISIBLE);
            loadMedia(message, holder, message.mediaType == UMessage.MediaType.VIDEO);
            holder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetailPage(message);
                }
            });
        }
    }

    private void openDetailPage(final UMessage info) {
        GoMessage msg = MessageNotifier.buildNotifyInfo(MessageNotifier.deserialize(info.notifyText), info.notifyText);
        // outDate is set from expired, which is set as a side effect of isExpired when an image fails, so the detail page
        // sees it only after such a failure.
        msg.outDate = info.expired;
        Intent intent = new MediaEventAction().createIntent(context, msg);
        context.startActivity(intent);
    }

    /**
     * Unlike openDetailPage, outDate is not set here.
     */
    private void openVideoPage(final UMessage info) {
        GoMessage msg = MessageNotifier.buildNotifyInfo(MessageNotifier.deserialize(info.notifyText), info.notifyText);
        Intent intent = new AlbumMediaAction().createIntent(context, msg);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * 由于item被点击时，TextView同样能够被点击，所以先禁用TextView和超链接点击事件，然后通过LongClickLinkMovementMethod实现点击事件
     * 避免TextView点击事件发生
     */
    private void bindLinks(TextView tv, String msgContent, final View containerView) {
        // Returns early, leaving the plain text set in onBindViewHolder, when the parser finds no
        // entries.
        DeepLinkParser parser = new DeepLinkParser();
        DeepLinkParseResult result = parser.parse(msgContent);

        if (result == null || result.getEntries() == null || result.getEntries().size() <= 0) {
            return;
        }

        // Spans are placed on the parser's final string, so entry start and end indexes refer to
        // that string rather than the raw content.
        SpannableString spanStr = new SpannableString(result.getFinalString());

        for (DeepLinkEntry entry : result.getEntries()) {
            final String group = entry.getGroup(); // 获取到超链接字符串
            // 添加超链接下划线
            spanStr.setSpan(new UnderlineSpan(), entry.getStartIndex()
                    , entry.getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Each span captures its own group, so a tap resolves only the link that was hit.
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handleLinkAction(group);
                }
            }, entry.getStartIndex(), entry.getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        // A transparent highlight hides the color the framework would draw on a tapped span.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(spanStr);
        tv.setMovementMethod(new LongClickLinkMovementMethod(containerView));
    }

    private void handleLinkAction(String group) {
        DeepLinkParser parser = new DeepLinkParser();
        DeepLinkResult result = parser.resolve(group);
        if (result != null) {
            // 获取链接和响应对应的链接字符串
            String targetUrl = result.getUrl();
            // Action types 0, 1, 2 and 4 map to launcher calls; 3 and any other value fall to
            // default and do nothing.
            switch (result.getActionType()) {
                case 0:
                    ActivityLauncher.openExternalUrl(context, targetUrl);
                    break;
                case 1:
                    ActivityLauncher.openUrlSmart(context, targetUrl);
                    break;
                case 2:
                    ActivityLauncher.dialPhone(context, targetUrl);
                    break;
                case 4:
                    ActivityLauncher.openActivityByName(context, targetUrl);
                    break;
                default:
                    break;

            }
        }

    }

    private void loadMedia(final UMessage message, final DetailViewHolder holder, final boolean playVisible) {

        // A displayUrl is used as is unless it is empty or contains "dev/"; in those cases
        // mediaUrl is signed first, so an empty displayUrl always goes through getSignUrl.
        if (!TextUtils.isEmpty(message.displayUrl) && !message.displayUrl.contains("dev/")) {
            showImage(message, message.displayUrl, holder, playVisible);
        } else {
            VisitorCloudManager.getSignUrl(message.mediaUrl, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String url) {
                    handleSignUrl(status, url);
                }

                public void handleSignUrl(int status, String url) {
                    // The holder may have been rebound while signing was pending; drawing this
                    // result would put the old message's image on the new row.
                    if (holder.boundMessage != message) {
                        return;
                    }
                    if (200 == status) {
                        showImage(message, url, holder, playVisible);
                    } else {
                        // Any status other than 200 passes a null URL and keeps the play button
                        // hidden.
                        showImage(message, null, holder, false);
                    }
                }
            });
        }
    }

    private void showImage(final UMessage message, String url, final DetailViewHolder holder, final boolean playVisible) {

        // Resets the row to the loading state first, so a reused holder never keeps the previous
        // load's badge or play button.
        holder.videoLoadingText.setVisibility(View.VISIBLE);
        holder.videoPlayView.setVisibility(View.GONE);
        holder.videoFailText.setVisibility(View.GONE);

        ImageLoader.showWithListener(context, url, holder.contentImage, videoOptions, new ImageLoadCallback<Drawable>() {
            @Override
            public void onResult(Object tag, Drawable d) {
                holder.videoLoadingText.setVisibility(View.GONE);
                // A null or empty tag is handled as a failure even though no error was raised.
                if (tag == null || TextUtils.isEmpty(tag.toString())) {
                    showFailed(holder, message);
                    return;
                }
                setPlayVisible(holder, playVisible);
            }

            @Override
            public void onError(Object tag, Throwable e, String errMsg) {
                holder.videoLoadingText.setVisibility(View.GONE);
                // Expiry is checked only after an error, to choose between the expired and the
                // failed badge; a successful load never calls isExpired.
                if (isExpired(message)) {
                    showExpired(holder);
                } else {
                    showFailed(holder, message);
                }
            }
        });

    }

    private boolean isExpired(UMessage message) {
        if (period > 0) {
            // Converts period from days to milliseconds. For 7 days that adds 604,800,000 ms to
            // message.createTime. The long cast matters because int would overflow from 25 days on
            // (2,160,000,000 ms). The result is also stored in message.expired.
            return message.expired = DateUtils.isPast(message.createTime + ((long) period) * 24 * 60 * 60 * 1000);
        }
        // A period of 0 or less returns false without touching message.expired.
        return false;
    }

    /**
     * Leaves the play button as showImage left it, hidden, and does not notify the listener,
     * unlike showFailed.
     */
    private void showExpired(DetailViewHolder holder) {
        holder.videoFailText.setVisibility(View.VISIBLE);
        holder.videoFailText.setText(R.string.visitor_out_od_date);
        holder.videoFailText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_status_expired, 0, 0);
    }

    /**
     * Hides the failure badge so a successful load clears any earlier badge.
     */
    private void setPlayVisible(DetailViewHolder holder, boolean playVisible) {
        holder.videoFailText.setVisibility(View.GONE);
        holder.videoPlayView.setVisibility(playVisible ? View.VISIBLE : View.GONE);
    }

    private void showFailed(DetailViewHolder holder, UMessage message) {
        holder.videoFailText.setVisibility(View.VISIBLE);
        holder.videoFailText.setText(R.string.visitor_fail);
        holder.videoFailText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_status_failure, 0, 0);
        holder.videoPlayView.setVisibility(View.GONE);
        // Called on each failed bind, so rebinding the same row can report the same message more
        // than once.
        if(listener != null) {
            listener.onMessageFailed(message);
        }
    }


    /**
     * Holds the views of msg_view_detail_item and the message last bound to them.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        View messageLayout;
        public ImageView iconImage;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView headerTimeText;
        public TextView videoFailText;
        public TextView videoLoadingText;
        public ImageView contentImage;
        View videoPlayView;
        View mediaLayout;
        /**
         * Compared by identity in the sign-URL callback to drop results for a message this holder
         * no longer shows.
         */
        UMessage boundMessage;

        public DetailViewHolder(View view) {
            super(view);
            this.messageLayout = view.findViewById(R.id.layout_message);
            this.iconImage = view.findViewById(R.id.image_icon);
            this.titleText = view.findViewById(R.id.text_title);
            this.contentText = view.findViewById(R.id.text_content);
            this.timeText = view.findViewById(R.id.text_time);
            this.headerTimeText = view.findViewById(R.id.text_header_time);
            this.videoFailText = view.findViewById(R.id.tv_video_fail);
            this.videoLoadingText = view.findViewById(R.id.tv_video_loading);
            this.contentImage = view.findViewById(R.id.image_content);
            this.videoPlayView = view.findViewById(R.id.image_video_play);
            this.mediaLayout = view.findViewById(R.id.layout_content_media);
        }
    }

    /**
     * Notified only through showFailed; expired loads are not reported.
     */
    public interface MessageActionListener {
        void onMessageFailed(UMessage message);
    }
}
