/*
 * Shows a pager of guide images with page dots. The last page shows an enter button that calls the
 * listener's onComplete. The image set is picked when the view is created: tall screens swap in
 * the second set. Because that array is static, the swap stays in place for later instances. The
 * page listener keeps exactly one dot selected, the one for the current page.
 */
package com.cydalin.ui.entrance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.entrance.callback.EntranceCallback;
import com.cydalin.ui.support.ScreenUtils;

/**
 * 功能Tips指引
 */
public class GuideFragment extends Fragment {

    public static final String TAG = "c";

    /**
     * Static and not final. onViewCreated may replace it, and the adapter reads its length and
     * entries when it builds pages.
     */
    private static int[] guideImages = new int[]{
            R.drawable.guide_first_launch_1,
            R.drawable.guide_first_launch_3
    };

    /**
     * The dot array is sized from these ids. Both lists hold two entries, and selectDot ignores
     * any page index past the last dot.
     */
    private static final int[] dotIds = new int[]{R.id.guide_dot1, R.id.guide_dot2};

    private EntranceCallback listener;
    private ViewPager viewPager;
    private View[] dots = new View[dotIds.length];
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    public void setListener(EntranceCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns the tall-screen check, so tall screens get the second image set and the long
        // enter button.
        if (isSecondLaunch()) {
            guideImages = new int[]{
                    R.drawable.guide_second_launch_1,
                    R.drawable.guide_second_launch_3
            };
        }

        for (int i = 0; i < dotIds.length; i++) {
            dots[i] = view.findViewById(dotIds[i]);
        }

        // A single dot is hidden. Otherwise the first dot is preselected, because the pager opens
        // on page 0.
        if (dotIds.length == 1) {
            dots[0].setVisibility(View.GONE);
        } else {
            dots[0].setSelected(true);
        }

        viewPager = (ViewPager) view.findViewById(R.id.vp_guide);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
    }

    private boolean isSecondLaunch() {
        return ScreenUtils.isTallScreen();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void selectDot(int which) {
        // Guards against page indexes beyond the dots array.
        if (which < 0 || which >= dots.length) {
            return;
        }

        for (int i = 0, n = dots.length; i < n; i++) {
            // Selects the chosen dot and clears all the others.
            dots[i].setSelected(which == i);
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without attaching, because the view is added to the pager by hand below.
            View view = inflater.inflate(R.layout.view_splash_guide_item, container, false);

            int resId = guideImages[position];
            ImageView imageView = view.findViewById(R.id.imv_guide);
            imageView.setImageResource(resId);

            Button enterButton = view.findViewById(R.id.btn_guide_enter);

            if (isSecondLaunch()) {
                enterButton.setBackgroundResource(R.drawable.btn_guide_launch_long_screen);
            }

            // Only the last page shows the button: with two images, page 1 shows it and page 0
            // hides it.
            enterButton.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });

            // The adapter must add its own view, and the view it returns is the key that
            // isViewFromObject compares.
            viewPager.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Removes the page view that instantiateItem added.
                viewPager.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view.
            return view == object;
        }
    }

}
