/*
 * Shows the splash advert, then hands control on through the entrance callback. AdvertHelper
 * supplies the next banner, or a placeholder image is used instead. countdownTask reposts itself
 * on the main-thread handler once a second to update the skip label, and calls finishAdvert when
 * it reaches zero. Pausing the page clears the handler queue, and resuming reposts the task, so
 * the countdown picks up where it stopped. Tapping the image opens the banner URL, and tapping the
 * label skips ahead. Both log a usage event when a banner is showing.
 */
package com.cydalin.ui.entrance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.common.log.Logs;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.entrance.callback.EntranceCallback;

/**
 * Splash广告页面
 */
public class AdvertFragment extends Fragment {

    public static final String TAG = "a";

    private EntranceCallback callback;
    private int placeholderRes = R.drawable.ad_1080;

    private ImageView adImage;
    private TextView skipText;
    private Handler handler = new Handler();
    /**
     * Trace from 3: the runs at 0 s, 1 s and 2 s show 3, 2 and 1, and the run at 3 s sees 0 and
     * finishes.
     */
    private int countdown = 3;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                updateCountdown(countdown);
                // The repost happens before the decrement, but the task runs later, so the next
                // run already sees the lowered value.
                handler.postDelayed(countdownTask, 1000);
                countdown--;
            } else {
                finishAdvert();
            }
        }
    };

    /**
     * Set only when a banner with images is shown. It stays null on the placeholder, so click and
     * skip send no usage events then.
     */
    private Banner currentAdvert;
    private AdvertHelper adRequest;

    // 当前页面是否被不可见过
	private boolean paused = false;

    public void setCallback(EntranceCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_advert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adImage = (ImageView) view.findViewById(R.id.iv_advert);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAdvert != null) {
                    openAdUrl(currentAdvert);
                    UsageLogger.uploadBehaviorEvent("screen-ad",
                            "screen-ad-click", String.valueOf(currentAdvert.getId()),
                            1, null);
                }
            }
        });
        skipText = (TextView) view.findViewById(R.id.tv_ad_time);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the callback even on the placeholder; only the usage event depends on a
                // banner.
                finishAdvert();
                if (currentAdvert != null) {
                    UsageLogger.uploadBehaviorEvent("screen-ad",
                            "screen-ad-skip", String.valueOf(currentAdvert.getId()),
                            1, null);
                }
            }
        });

        loadAdvert();
    }

    @Override
	public void onPause() {
    	paused = true;
        // Clears every queued tick, which freezes the countdown at its current value.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
        
    }

	@Override
	public void onResume() {
		super.onResume();
		// paused is never reset. So after the first pause, every resume reposts the task, and
		// since onPause emptied the queue, no ticks double up. The first resume does not post,
		// because loadAdvert already did.
		if (paused) {
			handler.post(countdownTask);
        }
	}

    private void loadAdvert() {
        // The helper is created once and set up with a platform key and a 1080x1920 size.
        if (adRequest == null) {
            adRequest = new AdvertHelper();
            adRequest.setup("app_android", 1080, 1920);
        }

        // Posted whether or not a banner came back, so the splash always ends on its own.
        showAdvert(adRequest.nextAd());
        // 即使广告未显示完成，也倒计时
        handler.post(countdownTask);
    }

    public void showAdvert(Banner advert) {
        // Falls back to the placeholder on a null banner or an empty image list.
        if (advert == null || advert.getImages() == null || advert.getImages().size() <= 0) {
            adImage.setImageResource(placeholderRes);
        } else {
            Logs.verbose(TAG, "#advert# show advert:" + advert);
            // Only the first image is used; a failed load shows the placeholder.
            final String url = UrlBuilder.buildHttpUrl(true, advert.getImages().get(0));
            ImageLoader.showWithOptions(getActivity(), url, adImage, new ImageOptions.Builder()
                    .error(placeholderRes)
                    .build());
            currentAdvert = advert;
        }
    }

    public void updateCountdown(int second) {
        // A tick can arrive after the activity has started finishing, and then getString on a
        // detached fragment would fail.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        skipText.setText(String.format(getString(R.string.d_skip_advert), second));
    }

    private void finishAdvert() {
        // Stops the remaining ticks, so a skip is not followed by the timer calling the callback
        // again.
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void openAdUrl(Banner advert) {
        if (advert != null) {
            ActivityLauncher.openUrlInBrowser(getActivity(), advert.getUrl());
        }
    }

}
