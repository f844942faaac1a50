/*
 * A square album cell that shows one photo or video: a thumbnail, a selection marker, and, for
 * videos only, a play icon, a dimming foreground and a duration label. bindItem stores the
 * AlbumItem in the public item field and then refreshes every child view from it, so one cell can
 * be reused for different items. When the item has no cached thumbnail URL, the URL is fetched
 * through the item's device and stored on the item. A later bind of the same item then skips the
 * fetch.
 */
package com.cydalin.ui.ipc.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.ui.ipc.album.data.AlbumItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 一张照片或者视频的布局。
 */

public class AlbumItemView extends RelativeLayout {
    /**
     * Child views are looked up in onFinishInflate, so they stay null until the layout has been
     * inflated.
     */
    public ImageView thumbnail;
    public ImageView selectIcon;
    public TextView durationView;
    public View foregroundView;
    public ImageView playIcon;
    /**
     * The item currently bound to this cell. updateSelectState and the thumbnail callback both
     * read it.
     */
    public AlbumItem item;

    public AlbumItemView(Context context) {
        super(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnail = (ImageView) findViewById(R.id.screenshot_img);
        selectIcon = (ImageView) findViewById(R.id.iv_screenshot_edit_hint);
        playIcon = (ImageView) findViewById(R.id.image_video_play);
        durationView = (TextView) findViewById(R.id.text_duration);
        foregroundView = findViewById(R.id.video_foreground);
    }

    /**
     * Each visibility is set on every bind, both on and off, because a reused cell may still show
     * the previous item's state. The duration label is first hidden, then shown again only for a
     * video with a positive duration, so a video whose duration is 0 shows the play icon but no
     * time.
     */
    public void bindItem(AlbumItem item) {
        this.item = item;
        updateSelectState();
        durationView.setVisibility(View.GONE);
        if (this.item.fileType.type == IPCFileType.MediaType.Video && item.duration > 0) {
            durationView.setText(formatDuration(this.item.duration));
            durationView.setVisibility(View.VISIBLE);
        }
        playIcon.setVisibility(this.item.fileType.type == IPCFileType.MediaType.Video ? View.VISIBLE : View.GONE);
        foregroundView.setVisibility(this.item.fileType.type == IPCFileType.MediaType.Video ? View.VISIBLE : View.GONE);
        loadThumbnail(this.item, thumbnail);
    }

    /**
     * The duration is in milliseconds, read as time since the epoch. From one hour on it uses
     * HH:mm:ss, so 3,725,000 ms gives "01:02:05". Otherwise it uses mm:ss, so 65,000 ms gives
     * "01:05".
     */
    protected String formatDuration(long duration) {
        String pattern;
        if (duration >= 1000 * 60 * 60) {
            pattern = "HH:mm:ss";
        } else {
            pattern = "mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(new Date(duration));
    }

    /**
     * Needs bindItem to have set item first. The icon is shown only while the item is selectable
     * (edit mode), and its image tracks the selected flag.
     */
    public void updateSelectState() {
        selectIcon.setVisibility(item.selectable ? View.VISIBLE : View.GONE);
        selectIcon.setImageResource(item.selected ? R.drawable.share_select : R.drawable.share_unselect);
    }

    /**
     * When thumbnailUrl is already set, it is shown directly. Otherwise the cell shows the
     * placeholder at once, asks the item's device for the thumbnail using the item URL (passed
     * through IpcDevice.getThumbFile when getType() returns 2), and fills the image in only after
     * the callback returns.
     */
    private void loadThumbnail(final AlbumItem item, final ImageView thumbnail) {
        if (item.thumbnailUrl != null) {
            displayThumbnail(item, thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.video_background_no);
            String url = item.getUrl();
            if (item.getType() == 2) {
                url = IpcDevice.getThumbFile(url);
            }
            item.device.fetchDeviceInfo(url, new ResultCallback() {
                @Override
                public void onResultCallback(int state, Object result) {
                    handleResult(state, (String) result);
                }

                public void handleResult(int state, String result) {
                    Logs.debug("album", state + " load " + result);
                    // Only state 200 with a non-null result is used. On any other result the
                    // placeholder stays, thumbnailUrl stays null, and the next bind tries again.
                    if (state == 200 && result != null) {
                        // The URL is cached on the captured item even when the cell has since
                        // moved on, so that item shows its thumbnail right away when it is bound
                        // again.
                        item.thumbnailUrl = result;
                        // 为了避免Item复用带来的干扰，在下载完成后再次判断此Item是否仍然是要显示缩略图的对象。
                        if (item.getUrl().equals(AlbumItemView.this.item.getUrl())) {
                            displayThumbnail(item, thumbnail);
                        }
                    }
                }
            });
        }
    }

    /**
     * The same drawable is used as placeholder, fallback and error image, so the cell looks the
     * same while loading, with no URL, or after a failed load.
     */
    private void displayThumbnail(AlbumItem item, ImageView imageView) {
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.video_background_no)
                .fallback(R.drawable.video_background_no)
                .error(R.drawable.video_background_no)
                .build();
        ImageLoader.showBitmap(getContext(), item.thumbnailUrl, imageView, options);
    }
}
