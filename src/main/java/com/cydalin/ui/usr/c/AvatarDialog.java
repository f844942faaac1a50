/*
 * Shows an avatar image in a centered, full-screen dialog. The image comes either from a Bitmap or
 * from a URL. Each factory method stores one of the two in the fragment arguments. setupDialog
 * reads both keys back into fields, and initContentView finds the image view and calls showAvatar.
 * showAvatar draws from those fields, so setupDialog must have run before it.
 */
package com.cydalin.ui.usr.c;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseDialogFragment;

public class AvatarDialog extends BaseDialogFragment {
    private ImageView avatarView;
    private Bitmap bitmap;
    private String url;
    /**
     * The same drawable serves as placeholder, fallback and error image. A URL load is kept in
     * neither the memory cache nor the disk cache.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder().placeholder(R.drawable.chcd_headimage_logged).fallback(R.drawable.chcd_headimage_logged).error(R.drawable.chcd_headimage_logged).skipMemoryCache(true).cacheOnDisk(false).build();

    public static AvatarDialog newInstance(Bitmap bitmap) {
        Bundle args = new Bundle();
        args.putParcelable("bitmap", bitmap);
        AvatarDialog fragment = new AvatarDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static AvatarDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        AvatarDialog fragment = new AvatarDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getWidthRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void setupDialog() {
        setCancelable(true);
        // Each factory puts only one key, so one of these two fields is always null here.
        bitmap = this.getArguments().getParcelable("bitmap");
        url = this.getArguments().getString("url");
    }

    @Override
    protected void initContentView(View parent) {
        avatarView = (ImageView) parent.findViewById(R.id.avatar_view);
        showAvatar();
    }

    /**
     * When both fields are set, the bitmap is drawn first and the URL load then targets the same
     * view. A null bitmap together with a blank URL leaves the layout's own content.
     */
    private void showAvatar() {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
        if (!StringUtils.isBlank(url)) {
            ImageLoader.showWithOptions(this, url, avatarView, imageOptions);
        }
    }
}
