/*
 * Shows a popup advertisement as a swipeable pager of images with a close button, and hides the
 * dialog's own title, bottom line, button bar and background. The constructor parses the message's
 * image list, gives it to a pager adapter and installs two listeners. The close icon logs a
 * msg-close event and dismisses the dialog. A tap on any page runs the action chosen by the
 * message's click field, logs a msg-click event and then dismisses. Image paths that are not
 * absolute http or https urls get an https static host from the app config prepended before
 * loading.
 */
package com.cydalin.ui.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessage;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.view.CircleIndicator;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告对话框
 */
public class AdvertisementDialog extends CustomDialog {
    /**
     * Source of the image list, the click action and the msgId reported in both logged events; the
     * listeners read it after construction.
     */
    private PopupAdvertiseMessage advertisement;

    public AdvertisementDialog(Context context, PopupAdvertiseMessage advertisement) {
        super(context);
        this.advertisement = advertisement;
        initViews();
    }

    private void initViews() {
        hideTitle();
        setCanceledOnTouchOutside(false);
        setBottomLineVisible(false);
        setButtonBarVisible(false);
        setDialogBackground(android.R.color.transparent);
        // Inflated against contentContainer with attachToRoot false, so the root's layout params
        // are resolved against that container without the view being added to it here.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.view_advertisement_detail_dialog, contentContainer, false);
        setContentView(contentView);

        // Never empty: parseImages returns at least one entry, so the pager always has at least
        // one page.
        List<String> images = parseImages(advertisement);
        ViewPager pictures = (ViewPager) contentView.findViewById(R.id.pager_advertisement_pictures);
        CircleIndicator indicator = (CircleIndicator) contentView.findViewById(R.id.indicator_advertisement);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(images);
        pictures.setAdapter(pagerAdapter);

        // With a single page, as in the fallback list, the dots carry no information and are
        // hidden; the indicator is still bound to the pager below.
        if (images.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
        indicator.setViewPager(pictures);

        ImageView closeView = (ImageView) contentView.findViewById(R.id.iv_popup_advertise_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageLogger.uploadBehaviorEvent("msg", "msg-close", String.valueOf(advertisement.getMsgId()), 1, null);


                dismiss();
            }
        });

        // Each page reads the listener when it is instantiated, so a page created before this call
        // keeps a null click listener.
        pagerAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first, then the event is logged, then the dialog closes; with an
                // empty click field nothing opens, but the event is still logged and the dialog
                // still closes.
                handleClick(advertisement);

                UsageLogger.uploadBehaviorEvent("msg", "msg-click", String.valueOf(advertisement.getMsgId()), 1, null);

                dismiss();
            }
        });
    }

    /**
     * Reads the images field as a JSON array of strings. A blank field, a parse error (logged, not
     * thrown) or an empty array all yield a one-element list holding an empty string. The pager
     * then shows a single page whose loader gets an empty url and the placeholder drawable.
     */
    private List<String> parseImages(PopupAdvertiseMessage advertisement) {
        List<String> images = null;
        if (!TextUtils.isEmpty(advertisement.getImages())) {
            try {
                images = JsonUtils.fromJson(advertisement.getImages(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                Logs.error(e.getMessage());
            }
        }

        if (CollectionUtils.isEmpty(images)) {
            images = new ArrayList<>();
            images.add("");
        }
        return images;
    }

    /**
     * Dispatches on the click field: "activity" launches the class named by activity_android,
     * "url" opens the url only when it is non-empty, and any other non-empty value opens the url
     * in the browser. Matching is exact and case-sensitive, so "URL" takes the browser path.
     */
    private void handleClick(PopupAdvertiseMessage advertisement) {
        String click = advertisement.getClick();
        if (TextUtils.isEmpty(click)) {
            return;
        }

        if ("activity".equals(click)) {
            openActivity(advertisement);
        } else if ("url".equals(click)) {
            openUrl(advertisement);
        } else {
            openDefaultLink(advertisement);
        }
    }

    private void openDefaultLink(PopupAdvertiseMessage advertisement) {
        ActivityLauncher.openUrlInBrowser(context, advertisement.getUrl());
    }

    private void openUrl(PopupAdvertiseMessage advertisement) {
        ActivityLauncher.openUrlIfNotEmpty(context, advertisement.getUrl());
    }

    private void openActivity(PopupAdvertiseMessage advertisement) {
        ActivityLauncher.openActivityByName(context, advertisement.getActivity_android());
    }

    /**
     * Builds one full-size, center-cropped ImageView per image path. The view itself is the page
     * key: instantiateItem returns it and isViewFromObject matches against it.
     */
    private static class ImagePagerAdapter extends PagerAdapter {
        List<String> images;
        private View.OnClickListener clickListener;

        private ImagePagerAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.showWithPlaceholder(container.getContext(), getImageUrl(position), view, R.drawable.storage_popups_no);
            container.addView(view);
            view.setOnClickListener(clickListener);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the object the pager hands back, which is the same ImageView that
            // instantiateItem added.
            container.removeView((View) object);
        }

        private String getImageUrl(int position) {
            String imagePath = images.get(position);
            if (!TextUtils.isEmpty(imagePath)) {
                if (!isHttpUrl(imagePath)) {
                    String host = "https://" + AppContext.getInstance().getAppConfig().getStaticHost();
                    if (!imagePath.startsWith(host)) {
                        imagePath = host + imagePath;
                    }
                }
            }
            return imagePath;
        }

        private boolean isHttpUrl(String url) {
            return url.startsWith("https://") || url.startsWith("http://");
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public void setItemClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
