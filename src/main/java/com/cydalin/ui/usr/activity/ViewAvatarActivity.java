/*
 * Full-screen avatar viewer: the image view is sized to a centred square as wide as the display,
 * then filled from the intent extras. A non-empty photo_url is loaded remotely, optionally keyed
 * by file_md5. Otherwise a local file is shown: the default avatar when user_id is absent (-1),
 * and that user's avatar file otherwise.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.common.log.Logs;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.AvatarUtils;

import java.io.File;

/**
 * 查看头像
 *
 */
public class ViewAvatarActivity extends Activity {
	
	private ImageView avatarView;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.view_avatar);

        // -1 is the default when the intent carries no user_id, and it selects the default avatar
        // path below.
        int userid = getIntent().getIntExtra("user_id",-1);
        avatarView = (ImageView)findViewById(R.id.avatar_view);
        applyAvatarSize();
        if (avatarView != null) {
        	String photoUrl = getIntent().getStringExtra("photo_url");
            String photoMd5 = getIntent().getStringExtra("file_md5");
        	// A remote URL takes precedence over the local files; the return skips the local
        	// lookup entirely.
        	if (!TextUtils.isEmpty(photoUrl)) {
                loadAvatar(photoUrl, photoMd5);
        		return;
        	}
        	if (userid == -1) {//来自创建家庭页面
                //设置本地头像
                Logs.debug("CreateFamilyActivity", "viewavatar="+Uri.fromFile(new File(AvatarUtils.getDefaultAvatarPath())));
                avatarView.setImageURI(Uri.fromFile(new File(AvatarUtils.getDefaultAvatarPath())));
            }else {//来自个人信息页面
                //设置本地头像
                Logs.debug("UserInfoActivity", "viewavatar="+Uri.fromFile(new File(AvatarUtils.getAvatarPath(userid))));
                avatarView.setImageURI(Uri.fromFile(new File(AvatarUtils.getAvatarPath(userid))));

            }
        }

	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadAvatar(String photoUrl, String photoMd5) {
        // The same drawable serves as placeholder, fallback and error image, so a missing or
        // failing URL still shows the standard head image.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged);
        // The MD5 is passed as the request signature only when present.
        if (!TextUtils.isEmpty(photoMd5)) {
            builder.signature(photoMd5);
        }
        ImageOptions options = builder.build();
        ImageLoader.showWithOptions(this, photoUrl, avatarView, options);
    }

    private void applyAvatarSize() {
        int w = getResources().getDisplayMetrics().widthPixels;
        // Width and height both equal the display width in pixels, e.g. 1080 x 1080 on a
        // 1080-pixel-wide screen; LinearLayout params require the view's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
        layoutParams.gravity = Gravity.CENTER;
        avatarView.setLayoutParams(layoutParams);
    }

}
