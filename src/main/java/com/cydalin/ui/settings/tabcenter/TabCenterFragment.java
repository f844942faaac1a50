/*
 * Shows the personal-center tab: the logged-in user's name, role and avatar, cached weather,
 * unread and feature badges, an auto-scrolling banner pager, the WeChat bind state, two one-time
 * guide dialogs and an entrance animation. onViewCreated wires the views, sizes and fills the
 * banner pager after the first layout, builds the guide handler, registers a broadcast receiver
 * and fetches linked accounts. refreshUserInfo runs from onStart while the tab is visible and
 * again whenever the tab is shown. It re-reads the session and badges, and retries work flagged by
 * earlier events: wxBindPending, set by the receiver, and bannerRefreshNeeded, set by the banner
 * callback. Hiding the tab drops pending guide messages and cancels the animation.
 */
package com.cydalin.ui.settings.tabcenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.banner.MessageCenterService;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.ScaleUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.autoscrollpager.AutoScrollBase;
import com.cydalin.common.view.autoscrollpager.BannerPagerAdapter;
import com.cydalin.common.view.autoscrollpager.QuickAutoScrollViewPager;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageLoadCallback;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.smessage.bean.UnreadQueryParams;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.spotmau.family.FamilyServiceHolder;
import com.cydalin.spotmau.family.bean.EnvironmentInfo;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.ThirdPartyProfile;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.fragment.SplashBaseFragment;
import com.cydalin.ui.guide.CommonGuideDialog;
import com.cydalin.ui.settings.dialog.ShareDialogFragment;
import com.cydalin.ui.settings.utils.ShareHelper;
import com.cydalin.ui.settings.utils.WeatherPrefs;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.view.BaseDialogFragment;
import com.cydalin.ui.view.ListMenuPopup;
import com.cydalin.ui.view.ShadowLayout;
import com.cydalin.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 个人中心
 */
public class TabCenterFragment extends SplashBaseFragment implements View.OnClickListener {
    /**
     * Cast from getActivity() in onViewCreated. It is the context for launches, the receiver
     * registration, toasts and image loads, so anything that uses it must run after that
     * assignment.
     */
    private BaseSpotmauActivity activity;
    // 天气
    private View weatherLayout;
    /**
     * Filled by updateWeather from WeatherPrefs; the whole weatherLayout is hidden when no city is
     * cached.
     */
    private TextView cityText;
    private TextView tempText;
    private TextView weatherText;
    // 用户
    private View userLayout;
    /**
     * Avatar target for loadAvatar; it falls back to the default avatar drawables set in the image
     * options.
     */
    private ImageView iconImage;
    private TextView nameText;
    private TextView roleText;
    /**
     * Visible only while WeChat is not bound; tapping it records the hint as seen and opens the
     * WeChat entry.
     */
    private TextView wechatText;
    /**
     * Also the anchor for the first guide dialog and for the drop-down menu opened from onClick.
     */
    private ImageView qrcodeImage;
    // Badges
    private TextView msgDot;
    /**
     * Shown when hasFamilyApply finds unread family join or invite messages.
     */
    private View familyDot;
    /**
     * Shown until AppSettings records that the cloud store was entered from this tab.
     */
    private View cloudDot;
    private View aboutDot;
    // 指引
    private Handler handler;
    /**
     * Created only when at least one guide is still unseen; message 2 replaces it with a new
     * instance for the second guide.
     */
    private CommonGuideDialog guideDialog;
    // 广告
    private QuickAutoScrollViewPager advertPager;
    /**
     * Backs the banner adapter and the item click handler. After setBanners it always holds at
     * least one entry, so get(0) in the click handler has an element.
     */
    private List<Banner> banners = new ArrayList<>();
    private View contentLayout;
    private ShadowLayout advertLayout;

    /**
     * Registered on the activity in onViewCreated and released in onDestroy; null means it is not
     * registered.
     */
    private WxBindReceiver wxReceiver;
    /**
     * Set when a bind broadcast arrives; the next refreshUserInfo clears it and fetches the linked
     * accounts again.
     */
    private boolean wxBindPending;
    /**
     * Three states: null means nothing pending, true means the last banner load failed and needs a
     * retry, false means it succeeded. refreshUserInfo retries only on true and resets the field
     * to null first.
     */
    private Boolean bannerRefreshNeeded;
    /**
     * One listener shared by the content slide and the banner scale steps; on each end it reads
     * animState to choose the next step.
     */
    private AnimatorListenerAdapter animListener;
    /**
     * Step counter for animListener: 1 after the content slide, 2 after the banner shrink, 3 after
     * the banner grows back.
     */
    private AtomicInteger animState = new AtomicInteger(1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the container adds it.
        return inflater.inflate(R.layout.fragment_tab_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come first: registerWxReceiver, loadLinkedAccounts and the image loads all use
        // activity.
        activity = (BaseSpotmauActivity) getActivity();
        bindViews(view);
        initAdvert(view);
        initGuide();
        registerWxReceiver();
        loadLinkedAccounts();
        // Runs last because it needs contentLayout from bindViews and advertLayout from
        // initAdvert.
        startEntranceAnimation();
    }

    /**
     * Listens for the bind and unbind actions for the lifetime of the view; see WxBindReceiver for
     * how each one is handled.
     */
    private void registerWxReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        activity.registerReceiver(wxReceiver, filter);
    }

    /**
     * When both guides are already marked shown, handler stays null. scheduleGuide and the
     * lifecycle callbacks check for null, so that case turns the whole guide flow off.
     */
    private void initGuide() {
        if (UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE) &&
                UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
            return;
        }
        guideDialog = new CommonGuideDialog();
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Drops a message while the tab is hidden or a guide dialog is already attached,
                // so two guides never stack. It still returns true, so the message counts as
                // handled.
                if (isHidden() || guideDialog.isAdded()) {
                    return true;
                }
                switch (msg.what) {
                    case 1: {
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE)) {
                            // The QR guide is anchored to qrcodeImage. When it is dismissed,
                            // message 2 is sent so the settings guide follows at once.
                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE, qrcodeImage);
                            guideDialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                                @Override
                                public void onDismissed(BaseDialogFragment dialog) {
                                    // handler can only be non-null here, because this listener
                                    // exists only when initGuide built the handler; the check
                                    // guards against reuse elsewhere.
                                    if (handler != null) {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            });
                            guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE.name());
                        }
                        break;
                    }
                    case 2: {
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
                            // A new dialog is created instead of reusing the dismissed one.
                            // Clearing its dismiss listener ends the chain after this second
                            // guide.
                            guideDialog = new CommonGuideDialog();
                            guideDialog.showGuide(UserShowGuideUtils.GuideKey.PERSON_TAB_SET, userLayout);
                            guideDialog.setOnDismissListener(null);
                            guideDialog.show(getFragmentManager(), UserShowGuideUtils.GuideKey.PERSON_TAB_SET.name());
                            // This is the last guide in the chain, so any queued guide messages
                            // are discarded.
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected int getThemeColor() {
        // The color resource this fragment hands to SplashBaseFragment through getThemeColor.
        return R.color.public_color_black;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden tab skips the refresh here; onHiddenChanged does it when the tab is shown.
        if (!isHidden()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending guide messages are removed so no dialog is shown on a stopped fragment.
        // scheduleGuide queues them again on the next refresh.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 从隐藏切换到显示状态
        if (!hidden) {
            // Showing the tab refreshes the data and replays the slide-in. Hiding it drops queued
            // guide messages and cancels the animation.
            refreshUserInfo();
            startEntranceAnimation();
            return;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelEntranceAnimation();
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        // 顶部
        view.findViewById(R.id.tv_tab_center_arrow).setOnClickListener(this);
        // Each clickable view routes to onClick, which switches on the view id.
        view.findViewById(R.id.iv_tab_center_share).setOnClickListener(this);
        // 头部
        view.findViewById(R.id.layout_tab_center_room).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_support).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_msg).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_family).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_cloud).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_about).setOnClickListener(this);
        // Kept in a field because the guide dialog and the QR menu both use it as their anchor.
        qrcodeImage = (ImageView) view.findViewById(R.id.iv_tab_center_qrcode);
        qrcodeImage.setOnClickListener(this);

        // 用户
        userLayout = view.findViewById(R.id.layout_tab_center_user);
        // 天气
        weatherLayout = view.findViewById(R.id.ll_tab_center_weather);
        cityText = (TextView) view.findViewById(R.id.tv_tab_center_city);
        tempText = (TextView) view.findViewById(R.id.tv_tab_center_temp);
        weatherText = (TextView) view.findViewById(R.id.tv_tab_center_weather);
        // 用户
        contentLayout = view.findViewById(R.id.layout_tab_center_content);
        nameText = (TextView) view.findViewById(R.id.tv_tab_center_name);
        roleText = (TextView) view.findViewById(R.id.tv_tab_center_role);
        iconImage = (ImageView) view.findViewById(R.id.iv_tab_center_icon);
        wechatText = (TextView) view.findViewById(R.id.tv_tab_center_wechat);
        // The WeChat hint is clickable; onClick marks the hint as seen and opens the WeChat entry.
        wechatText.setOnClickListener(this);
        // Badges
        msgDot = (TextView) view.findViewById(R.id.view_tab_center_msg_dot);
        // aboutDot is the last view bound, so updateBadges uses a null aboutDot to tell that
        // bindViews has not run yet.
        familyDot = view.findViewById(R.id.view_tab_center_family_dot);
        cloudDot = view.findViewById(R.id.view_tab_center_cloud_dot);
        aboutDot = view.findViewById(R.id.view_tab_center_about_dot);
    }

    private void initAdvert(View view) {
        // advertLayout's shadow color is set only after a banner image loads or fails.
        advertLayout = (ShadowLayout) view.findViewById(R.id.shadow_tab_center_advert);
        advertPager = (QuickAutoScrollViewPager) view.findViewById(R.id.view_tab_center_advert);
        advertPager.setOnItemClickListener(new AutoScrollBase.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // 1 针对默认广告的特殊处理
                if (banners.size() == 1 && TextUtils.isEmpty(banners.get(0).getGo())) {
                    // The single-entry check also covers the placeholder Banner that setBanners
                    // adds when the list is empty or null; its go value is unset, so a tap opens
                    // the cloud store instead of handling the banner.
                    ActivityLauncher.openCommonCloudStore(activity);
                    return;
                }
                // 2 通用处理
                ActivityLauncher.handleBannerAction(activity, banners.get(position));
            }
        });
        // 必须在布局完成时才能正确计算尺寸，因此这里初始化图片的显示尺寸
        advertPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the sizing and the first banner load run only once
                // per view.
                advertPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 1 获取图片和控件的原始大小
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only outWidth and outHeight of the decoded drawable are used; they set the
                // banner's aspect ratio.
                BitmapFactory.decodeResource(getResources(), R.drawable.personal_cloudstore_banner, opts);
                // 2 计算固定宽度下高度的等比例缩放尺寸
                double scale = ScaleUtils.calcScale(advertPager.getWidth(), opts.outWidth, 2);
                ViewGroup.LayoutParams params = advertPager.getLayoutParams();
                // The pager height is the drawable height times the factor, cast down to int. For
                // example, a factor of 0.5 and an outHeight of 401 give 200.
                params.height = (int) (opts.outHeight * scale);
                advertPager.setLayoutParams(params);
                // 3 设置默认的广告数据，请求成功后再进行刷新
                setBanners((List<Banner>) null);
                loadBanners();
            }
        });
    }


    /**
     * Posted so contentLayout has been laid out and getHeight returns its measured height. The
     * listener is rebuilt on every start, so each replay begins from a fresh chain.
     */
    private void startEntranceAnimation() {
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The step is chosen by animState, not by which view finished, because the
                        // same listener is attached to both the content and the banner animators.
                        switch (animState.get()) {
                            default:
                                break;
                            case 1: {
                                // 延迟执行动画
                                advertLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animState.set(2);
                                        advertLayout.animate()
                                                .scaleX(0.8f)
                                                .scaleY(0.8f)
                                                .alpha(0.5f)
                                                .setDuration(100)
                                                .setListener(animListener)
                                                .start();
                                    }
                                }, 150);
                            }
                            case 2: {
                                // Sets state 3 and restores the banner's scale and alpha to 1 over
                                // 100 ms.
                                animState.set(3);
                                advertLayout.animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .alpha(1f)
                                        .setDuration(100)
                                        .setListener(animListener)
                                        .start();
                                break;
                            }
                            case 3: {
                                // Final step: the banner's scale and alpha are fixed at 1 so it
                                // rests in its normal state.
                                advertLayout.clearAnimation();
                                advertLayout.setScaleX(1f);
                                advertLayout.setScaleY(1f);
                                advertLayout.setAlpha(1f);
                                break;
                            }
                        }
                    }
                };
                // Reset before the slide starts, so the first end event always takes the step-1
                // branch.
                animState.set(1);
                // Moves the content down by its own height, then animates it back to 0 over 200
                // ms.
                contentLayout.setTranslationY(contentLayout.getHeight());
                contentLayout.animate()
                        .translationY(0)
                        .setDuration(200)
                        .setListener(animListener)
                        .start();
            }
        });
    }

    private void cancelEntranceAnimation() {
        contentLayout.clearAnimation();
        advertLayout.clearAnimation();
        // getHandler is null while the view is detached. Otherwise this removes pending posted
        // work such as the delayed banner step.
        Handler handler = advertLayout.getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // 显示登录用户信息
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        // A user counts as logged in only with a non-null UserInfo and user_id above 0; anything
        // else shows the not-logged-in texts.
        UserInfo userInfo = userSession.getUserInfo();
        if (userInfo != null && userInfo.user_id > 0) {
            showUserInfo(userInfo);
        } else {
            showUserInfo((UserInfo) null);
        }
        // 显示提醒小点
        updateBadges();
        // 加载天气
        loadWeather();
        // 刷新指引
        scheduleGuide();
        // 重新拉取微信信息
        if (wxBindPending) {
            // Cleared before the fetch, so a bind broadcast that arrives during the fetch sets it
            // again for the next refresh.
            wxBindPending = false;
            loadLinkedAccounts();
        }
        // 刷新广告
        if (bannerRefreshNeeded != null && bannerRefreshNeeded) {
            // Reset to null before the retry; the banner callback sets it to true or false again
            // when it returns.
            bannerRefreshNeeded = null;
            loadBanners();
        }
    }

    private void updateWeather() {
        // No cached city hides the weather row completely; the temperature and icon are not shown
        // alone.
        if (TextUtils.isEmpty(WeatherPrefs.getCity())) {
            weatherLayout.setVisibility(View.GONE);
            return;
        }
        weatherLayout.setVisibility(View.VISIBLE);
        cityText.setText(WeatherPrefs.getCity());
        tempText.setText(WeatherPrefs.getCurrentTemp());
        weatherText.setText(WeatherPrefs.getWeather());
        // The icon is looked up by its drawable name. getIdentifier returns 0 for an unknown name,
        // and 0 leaves the text without a left drawable.
        int drawableRes = AppContext.getInstance().getAppContext().getResources().getIdentifier(WeatherPrefs.getIcon(), "drawable", AppContext.getInstance().getPackageName());
        weatherText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(UserInfo userInfo) {
        // 用户名和角色
        if (userInfo == null) {
            // The logged-out state shows fixed hint strings and loads the avatar with no URL and
            // no signature.
            nameText.setText(ResourceUtil.getString(R.string.settings_not_login));
            roleText.setText(ResourceUtil.getString(R.string.settings_not_login_hint));
            loadAvatar(null, null);
        } else {
            // An empty nickname falls back to a placeholder string instead of showing a blank
            // name.
            nameText.setText(StringUtils.isEmpty(userInfo.name) ? ResourceUtil.getString(R.string.settings_no_nickname) : userInfo.name);
            // The role comes from FamilyManager's current family, not from userInfo.
            roleText.setText(ResourceUtil.getString(FamilyManager.isFamilyHead() ? R.string.familymag_header : R.string.familymag_member));
            loadAvatar(userInfo.md5File, userInfo.avatar);
        }
    }

    /**
     * 更新提醒小点
     */
    public void updateBadges() {
        // Public, so it can be called before the view is bound or after the fragment is detached;
        // both cases return early.
        if (!isAdded() || aboutDot == null) {
            return;
        }
        // 获取消息条数
        int count = getMsgCount();
        // 当处于1位数时，居中显示，减小尺寸
        int paddingSize = ResourceUtil.getDimenSize(R.dimen.center_tab_msg_count_padding);
        // Examples: a count of 5 shows "5" with the view enabled and padding 0; 42 shows "42" with
        // the view disabled and side padding; 150 shows "99+"; 0 hides the dot.
        msgDot.setText(count > 99 ? "99+" : String.valueOf(count));
        msgDot.setEnabled(count < 10);
        msgDot.setPadding(count < 10 ? 0 : paddingSize, 0, count < 10 ? 0 : paddingSize, 0);
        msgDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // 家庭管理
        familyDot.setVisibility(hasFamilyApply() ? View.VISIBLE : View.GONE);
        // 云商店
        cloudDot.setVisibility(AppSettings.getInstance().isCloudStoreEntrance() ? View.GONE : View.VISIBLE);
        // 关于我们
        aboutDot.setVisibility(AppPrefs.isAppNew() ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the contents of the shared banners list instead of the list itself, then builds a
     * new adapter and restarts auto-scroll on every call.
     */
    public void setBanners(List<Banner> banners) {
        this.banners.clear();
        // An empty list, or null as passed from initAdvert and possibly from a failed load,
        // becomes a single blank Banner. That keeps the pager non-empty and matches the special
        // case in the click handler.
        if (CollectionUtils.isEmpty(banners)) {
            Banner banner = new Banner();
            this.banners.add(banner);
        } else {
            this.banners.addAll(banners);
        }
        // Built once per call and captured by the adapter; every state (placeholder, fallback,
        // error) uses the default banner drawable with rounded corners.
        final ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_cloudstore_banner)
                .fallback(R.drawable.personal_cloudstore_banner)
                .error(R.drawable.personal_cloudstore_banner)
                .radius(ResourceUtil.getDimenSize(R.dimen.public_round_radius_20px))
                .build();
        BannerPagerAdapter<Banner> adapter = new BannerPagerAdapter<Banner>(this.banners) {
            @Override
            public void bindImage(final ImageView imageView, int position, final Banner banner) {
                // 1，设置页面视图
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 2，加载图片
                String uri = UrlBuilder.buildHttpUrl(true, banner.getImage());
                ImageLoader.showWithListener(activity, uri, imageView, options, new ImageLoadCallback<Drawable>() {
                    @Override
                    public void onError(Object globalTag, Throwable error, String uri) {
                        // The same shadow color is set on error and on success, so the banner's
                        // shadow appears once any image load finishes.
                        advertLayout.setShadowColor(ResourceUtil.getColor(R.color.public_shadow_color_home_tab));
                    }

                    @Override
                    public void onResult(Object globalTag, Drawable result) {
                        advertLayout.setShadowColor(ResourceUtil.getColor(R.color.public_shadow_color_home_tab));
                    }
                });
            }
        };
        advertPager.setAdapter(adapter);
        advertPager.startAutoScroll();
    }

    /**
     * 更新微信绑定
     *
     * @param bound 是否已绑定
     */
    private void updateWechatBind(boolean bound) {
        // Returns early when the view is not bound; this can be called from a network callback or
        // from the receiver.
        if (wechatText == null) return;
        wechatText.setVisibility(bound ? View.GONE : View.VISIBLE);
        if (!bound) {
            // The small red marker on the right appears only until the hint has been recorded as
            // seen; the WeChat icon stays on the left.
            wechatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_wechat_small, 0, isWxBindHintShown() ? 0 : R.drawable.shape_round_red_alert_small, 0);
        }
    }


    /**
     * 显示头像
     */
    private void loadAvatar(String md5, String url) {
        // The avatar is cropped with the full radius and the md5 is passed as the request
        // signature. This fragment, not the activity, is passed as the load owner.
        final ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_defaultavatar)
                .fallback(R.drawable.personal_defaultavatar)
                .error(R.drawable.personal_defaultavatar)
                .radius(ResourceUtil.getDimenSize(R.dimen.public_radius_full))
                .signature(md5)
                .build();
        ImageLoader.showWithOptions(this, url, iconImage, options);
    }


    private void requestStoragePermission() {
        // Below Android M, storage permissions are granted at install, so sharing starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the permissions not yet granted are requested; when both are held, the share
            // dialog opens without a prompt.
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            String[] permissions = new String[permissionList.size()];
            if (!permissionList.isEmpty()) {
                // Request code 1234 is matched in onRequestPermissionsResult, which opens the
                // share dialog once it is granted.
                this.requestPermissions(permissionList.toArray(permissions), 1234);
            } else {
                shareApp();
            }
        } else {
            shareApp();
        }
    }

    private void showQrcodeMenu(View view) {
        // Menu positions follow the order of this string array: 0 opens family sharing, 1 opens
        // the user's QR code, and any other position only closes the popup.
        String[] itemArray = ResourceUtil.getStringArray(R.array.select_qrcode_array);
        final ListMenuPopup popup = new ListMenuPopup(getActivity(), itemArray);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // 家人分享
                        ActivityLauncher.openFamilyShare(activity);
                        break;
                    case 1:
                        // 我的二维码
                        openQrcode();
                        break;
                    default:
                        break;
                }
                popup.dismiss();
            }
        });
        // The negative vertical offset lifts the popup by the weather margin so it sits higher
        // against the anchor.
        popup.showAsDropDown(view, ResourceUtil.getDimenSize(R.dimen.list_menu_show_x), -ResourceUtil.getDimenSize(R.dimen.center_tab_weather_margin_top));
    }

    /**
     * 获得当前未读消息总数
     */
    private int getMsgCount() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UnreadQueryParams condition = new UnreadQueryParams();
        // Counts unread messages for the current family and user with default query params; the
        // long result is narrowed to int for the badge.
        return (int) MessageMaster.Companion.getInstance().queryUnreadCount(FamilyManager.getId(), userSession.getUserId(), condition);
    }

    private boolean hasFamilyApply() {
        UserInfo userInfo = ComponentHub.getComponent(UserSession.class).getUserInfo();
        // No user or no cached family means no badge; no message query is made.
        if (userInfo == null) {
            return false;
        }
        FamilyInfo family = FamilyManager.loadFamilyInfo();
        if (family == null) {
            return false;
        }
        // 家庭申请相关的消息类型
        List<String> types = new ArrayList<>(3);
        types.add("NEW_USER_JOIN_APPLY");
        types.add("JOIN_APPLY_APPROVED");
        types.add("INVITE_USER_JOIN_HOME");
        // 构建查询条件
        UnreadQueryParams condition = new UnreadQueryParams();
        // Limits the unread check to messages whose custom go value is one of the three family
        // join or invite types.
        condition.customGoValue = types;
        return MessageMaster.Companion.getInstance().hasUnreadMessage(family.id, userInfo.getUserId(), condition);
    }

    private void scheduleGuide() {
        // A null handler means both guides were already shown when initGuide ran.
        if (handler == null) {
            return;
        }
        // Posted to the QR image, so the check and the dialog anchors run after the view is laid
        // out.
        qrcodeImage.post(new Runnable() {
            @Override
            public void run() {
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE)) {
                    // The QR guide goes first. The settings guide is queued here only when the QR
                    // guide is already done; otherwise it follows from the QR guide's dismiss
                    // listener.
                    handler.sendEmptyMessage(1);
                } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private void loadBanners() {
        MessageCenterService.getInstance().loadMessageCenter(new ResultCallback<List<Banner>>() {
            @Override
            public void onResultCallback(int status, List<Banner> result) {
                // A failed status sets the retry flag for the next refreshUserInfo. The result is
                // still passed to setBanners, which swaps an empty or null list for the
                // placeholder.
                bannerRefreshNeeded = !ResponseCodes.isSuccessCode(status);
                setBanners(result);
            }
        });
    }

    private void loadLinkedAccounts() {
        // 加载第三方账号绑定信息
        UserSession session = ComponentHub.getComponent(UserSession.class);
        // Without a session the WeChat hint keeps its current state.
        if (session == null) return;
        session.getUserConfig().fetchFamilyList(null, new ResultCallback<ThirdPartyProfile>() {
            @Override
            public void onResultCallback(int status, ThirdPartyProfile result) {
                // Any status other than 200 leaves the WeChat hint unchanged.
                if (status != 200) return;
                boolean wxBound = false;
                if (result.linked_accounts != null && !result.linked_accounts.isEmpty()) {
                    for (ThirdPartyProfile.LinkedAccount account : result.linked_accounts) {
                        // Bound means any linked account whose host equals the configured WeChat
                        // host. For example, two accounts where only the second matches gives true
                        // and stops the loop.
                        if (AppContext.getInstance().getAppConfig().getWechatHost().equals(account.host)) {
                            wxBound = true;
                            break;
                        }
                    }
                }
                updateWechatBind(wxBound);
            }
        });
    }

    private void loadWeather() {
        // 检查缓存数据是否有效
        if (!WeatherPrefs.isExpired()) {
            updateWeather();
            return;
        }
        // 刷新天气
        FamilyServiceHolder.getService().getHomeEnvInfo(null, true, true, true, new ResultCallback<EnvironmentInfo>() {
            @Override
            public void onResultCallback(int status, EnvironmentInfo result) {
                // A reply counts as usable only with status 200 and a non-empty city. Anything
                // else clears the cache, and updateWeather then runs on what is left.
                if (status == 200 && result != null && result.location != null && !TextUtils.isEmpty(result.location.city)) {
                    saveWeather(result);
                } else {
                    saveWeather((EnvironmentInfo) null);
                }
                updateWeather();
            }
        });
    }

    private void saveWeather(EnvironmentInfo info) {
        if (info == null) {
            WeatherPrefs.clear();
        } else {
            // Stores the location and weather fields and stamps the current time as the save time.
            WeatherPrefs.setCity(info.location.city);
            WeatherPrefs.setZone(info.location.district);
            WeatherPrefs.setCurrentTemp(info.weather.temp);
            WeatherPrefs.setWeather(info.weather.weather);
            WeatherPrefs.setIcon(info.weather.img);
            WeatherPrefs.setTime(System.currentTimeMillis());
        }
    }

    private void markWxBindHint() {
        // Module id 1, the USER module and this key must match isWxBindHintShown, or the red
        // marker would never go away.
        AppSettings.getInstance().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_4", true);
    }

    private boolean isWxBindHintShown() {
        return AppSettings.getInstance().getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_4", false);
    }


    private void shareApp() {
        // Five channel ids passed to the share dialog in this order; the list order is the order
        // the dialog receives them.
        ArrayList<Integer> items = new ArrayList<>();
        items.add(0);
        items.add(2);
        items.add(3);
        items.add(4);
        items.add(1);
        ShareDialogFragment.newInstance(activity, ShareHelper.createWebShareParams(activity), items)
                .show(getFragmentManager(), "share");
    }


    private void openWechat() {
        ActivityLauncher.openManualAddDeviceList(activity);
    }

    public void openQrcode() {
        // Does nothing when no user is loaded. Otherwise it starts the QR activity with the user
        // id and avatar as extras.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UserInfo userInfo = userSession.getUserInfo();
        if (userInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, UserQRCodeActivity.class);
        intent.putExtra("userId", userInfo.user_id);
        intent.putExtra("avatar", userInfo.avatar);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only branches that set both values log an event, so the WeChat tap and unknown ids are
        // not logged.
        String eventAction = null;
        String eventLabel = null;
        switch (v.getId()) {
            case R.id.tv_tab_center_arrow:
                // 设置
                eventLabel = eventAction = "gr-grshezhi";
                ActivityLauncher.openSettings(activity);
                break;
            case R.id.tv_tab_center_wechat:
                // Wechat
                markWxBindHint();
                updateWechatBind(false);
                openWechat();
                break;
            case R.id.iv_tab_center_share:
                // 分享应用
                eventLabel = eventAction = "gr-fenxiangapp";
                requestStoragePermission();
                break;
            case R.id.layout_tab_center_room:
                // 房间列表
                eventLabel = eventAction = "gr-fangjiangl";
                ActivityLauncher.openGroupListManage(activity);
                break;
            case R.id.layout_tab_center_support:
                // 售后服务
                eventLabel = eventAction = "gr-fuwuzc";
                ActivityLauncher.openSupportWeb((Context) activity);
                break;
            case R.id.layout_tab_center_msg:
                // 消息中心
                eventLabel = eventAction = "gr-xiaoxi";
                ActivityLauncher.openMessageList(activity);
                break;
            case R.id.layout_tab_center_family:
                // 家庭管理
                eventLabel = eventAction = "gr-jiatinggl";
                ActivityLauncher.openFamilyCurrent(activity);
                break;
            case R.id.layout_tab_center_cloud:
                // 云商店
                eventLabel = eventAction = "gr-yunshangdian";
                ActivityLauncher.openCommonCloudStore(activity);
                // 进入云商店后隐藏圆点
                AppSettings.getInstance().setCloudStoreEntrance();
                break;
            case R.id.iv_tab_center_qrcode:
                // 二维码
                eventLabel = eventAction = "gr-erweima";
                showQrcodeMenu(v);
                break;
            case R.id.layout_tab_center_about:
                // 关于我们
                eventLabel = eventAction = "gr-guanyuwm";
                ActivityLauncher.openAbout(activity);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(eventAction) && !TextUtils.isEmpty(eventLabel)) {
            UsageLogger.uploadBehaviorEvent("gr", eventAction, eventLabel, 1, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1234) {
            // Only the first entry of grantResults decides between sharing and the denial toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else {
                activity.showTipToast(R.string.permission_req_deny_sd_hint);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onViewCreated registered on the same activity. Nulling it
        // afterwards prevents a second unregister.
        if (wxReceiver != null) {
            activity.unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    /**
     * A bind event only sets wxBindPending, so the linked-accounts fetch waits for the next
     * refreshUserInfo. An unbind shows the WeChat hint at once, but only while the activity is not
     * finishing.
     */
    class WxBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("wx_bind_action".equals(intent.getAction())) {
                wxBindPending = true;
            } else if ("wx_unbind_action".equals(intent.getAction()) && activity != null && !activity.isFinishing()) {
                updateWechatBind(false);
            }
        }
    }
}
