/*
 * Shows a feedback message whose content is an image or a video, on top of the time, avatar and
 * send-state binding of the base holder. bind picks the path from content_type. Each path loads
 * the picture and also resets the click action, so a recycled row never keeps the previous item's
 * handler. Images open an image display, and videos are parsed from JSON and open a one-item album
 * player.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.feedback.model.VideoMessage;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.message.feedback.bean.FeedbackMessageItem;

import java.util.ArrayList;

public class FeedbackMediaViewHolder extends FeedbackViewHolder {

    private ImageView mediaView;
    private ImageView statusView;

    public FeedbackMediaViewHolder(View itemView) {
        super(itemView);
        mediaView = itemView.findViewById(R.id.imv_media);
        statusView = itemView.findViewById(R.id.imv_status);
    }

    @Override
    public void bind(Context context, FeedbackMessageItem item) {
        super.bind(context, item);
        // Any content_type other than exactly "video", including null, is treated as an image.
        if ("video".equals(item.data.content_type)) {
            loadVideo(context, item);
        } else {
            loadImage(context, item);
        }
    }

    private void loadImage(final Context context, final FeedbackMessageItem item) {
        statusView.setVisibility(View.GONE);
        String url = null;
        if (!TextUtils.isEmpty(item.data.content) && item.data.content.startsWith("http")) {
            url = item.data.content;
        } else if (!TextUtils.isEmpty(item.data.localPath)) {
            url = item.data.localPath;
        }
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.showWithPlaceholder(context, url,
                    mediaView, R.drawable.video_background_2);
            // Copied into a final local so that the anonymous listener can capture it.
            final String imageUrl = url;
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openCloudImageDisplay(context, imageUrl);
                }
            });
        } else {
            // When there is no source, the old listener is cleared and the placeholder drawable is
            // shown.
            mediaView.setOnClickListener(null);
            mediaView.setImageResource(R.drawable.video_background_2);
        }

    }

    private void loadVideo(final Context context, FeedbackMessageItem item) {
        // The status image is visible only on video rows, and loadImage hides it again.
        statusView.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // content must hold a JSON object. A null result, for example from empty content, leads to
        // the placeholder branch.
        final VideoMessage video = gson.fromJson(item.data.content, VideoMessage.class);
        if (video != null) {
            ImageLoader.showWithPlaceholder(context,
                    video.getThumbnail() != null && !video.getThumbnail().startsWith("http") ? "https://" + AppContext.getInstance().getAppConfig().getStaticHost() + video.getThumbnail() : video.getThumbnail(),
                    mediaView, R.drawable.video_background_2);
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaData data = new MediaData();
                    // Uses the same relative-to-absolute rule as the thumbnail, applied at click
                    // time.
                    data.setSourceUrl(!video.getUrl().startsWith("http") ? "https://" + AppContext.getInstance().getAppConfig().getStaticHost() + video.getUrl() : video.getUrl());
                    data.setDuration(video.getTime());
                    data.setSize(video.getSize());
                    // Fixed store type and media type codes for this entry.
                    data.setStoreType(3);
                    data.setTitle(context.getResources().getString(R.string.feedback_video_detail_title));
                    data.setType(5);
                    // The player takes a list, so the single video is wrapped in one.
                    ArrayList<MediaData> list = new ArrayList<>();
                    list.add(data);
                    Intent intent = AlbumPlayerActivity.createIntent(context, list);
                    context.startActivity(intent);
                }
            });
        } else {
            mediaView.setOnClickListener(null);
            mediaView.setImageResource(R.drawable.video_background_2);
        }
    }
}
