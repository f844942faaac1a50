/*
 * Hosts the login and register pages in a CustomTabTitleBar. Page 0 is FingerprintLoginFragment
 * when LoginHelper.isLoginValid() is true and LoginFragment otherwise, and page 1 is
 * RegisterFragment. On create it finishes the app's other tracked activities. A global layout
 * listener on the decor view guesses whether the soft keyboard is open: when it opens, the hint
 * and register title are hidden, and they are shown again 400 ms after it closes. Back must be
 * pressed twice within 2 seconds to leave.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.doorlock.view.CustomTabTitleBar;
import com.cydalin.ui.usr.d.a.FingerprintLoginFragment;
import com.cydalin.ui.usr.login.LoginFragment;
import com.cydalin.ui.usr.register.RegisterFragment;
import com.cydalin.ui.usr.utils.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseSpotmauActivity {

    private InputMethodManager inputMethodManager;

    private BaseFragment currentFragment;
    private LoginFragment loginFragment;
    private RegisterFragment accountFragment;
    private FingerprintLoginFragment otherLoginFragment;
    CustomTabTitleBar tabTitleBar;
    private TextView hintTextView;
    private long lastBackPressTime = 0;
    private boolean keyboardVisible;
    /**
     * The page list handed to the tab bar; initFragments fills it with the first page and then the
     * register page, and switchFragment may replace slot 0.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        // requestWindowFeature only takes effect before content is set, so it is called here
        // rather than in initData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_login1;
    }

    @Override
    public void initData() {
        // decorView has to be assigned before the listener is registered, because onGlobalLayout
        // reads it.
        decorView = getWindow().getDecorView();
        registerLayoutListener();
    }

    private boolean isOtherLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other tracked activities are finished before the pages are built, so this screen is left
        // on its own.
        ActivityTracker.getInstance().finishOthers(this);
        initialize();
        selectDefaultTab();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void initialize() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initFragments();
        initTabBar();
    }

    /**
     * Passing -1 as state shows the page through a fragment transaction instead of replacing the
     * tab list.
     */
    public void selectPage(int index) {
        switchFragment(index, -1);
    }

    /**
     * @param i      1表示普通登录页，2表示另一种登录页
     * @param state  不为-1时替换第一页
     */
    public void switchFragment(int i, int state) {
        // With state -1, the visible current fragment is hidden and the new one is shown and
        // committed. With any other state, list slot 0 is replaced and the tab bar is refreshed,
        // and the transaction is not committed. Values of i other than 1 or 2 keep the current
        // fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != null && currentFragment.getUserVisibleHint()) {
            transaction.hide(currentFragment);
        }
        if (2 == i) {
            currentFragment = otherLoginFragment;
            isOtherLogin = true;
        } else if (1 == i) {
            currentFragment = loginFragment;
            isOtherLogin = false;
        }
        if (state != -1) {
            fragmentList.remove(0);
            fragmentList.add(0, currentFragment);
            tabTitleBar.refreshPages();
        } else {
            transaction.show(currentFragment);
            transaction.commit();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private View decorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1 so that the first layout pass, where the difference is normally zero or
        // more, is evaluated.
        int lastKeyboardDiff = -1;

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom - rect.top;
            int windowHeight = decorView.getHeight();
            // The difference is used only to notice changes; the decision uses the visible ratio
            // instead. For example, with a 1920 px window, 1800 px visible gives 0.94 (no
            // keyboard), and 1000 px visible gives 0.52 (keyboard open).
            int currentKeyboardDiff = windowHeight - visibleHeight;

            if (lastKeyboardDiff != currentKeyboardDiff) {
                double visibleRatio = (double) visibleHeight / windowHeight;
                boolean visible = (visibleRatio > 0.8);
                setKeyboardVisible(!visible);
            }
            lastKeyboardDiff = currentKeyboardDiff;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra (-1) selects item 3, extra 3 selects tab 0, and any other
            // non-negative value selects tab 1.
            int index = intent.getIntExtra("index", -1);
            if (index >= 0) {
                tabTitleBar.setCurrentItem(index == 3 ? 0 : 1);
            } else {
                tabTitleBar.setCurrentItem(3);
            }
        }
    }

    private void initTabBar() {
        tabTitleBar = (CustomTabTitleBar) findViewSafely(R.id.ctb);
        tabTitleBar.setFragmentList(fragmentList, this);
        hintTextView = (TextView) findViewSafely(R.id.tv);
    }
    @Override
    public void initListener() {

    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    private void initFragments() {
        loginFragment = new LoginFragment();
        accountFragment = new RegisterFragment();
        otherLoginFragment = new FingerprintLoginFragment();
        // Must make the same choice as selectDefaultTab, so that slot 0 holds the fragment that
        // selectPage then shows.
        if (LoginHelper.isLoginValid()) {
            fragmentList.add(otherLoginFragment);
        } else {
            fragmentList.add(loginFragment);
        }
        fragmentList.add(accountFragment);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself, not a child view, closes the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void registerLayoutListener() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setKeyboardVisible(boolean keyboardVisible) {
        // The stored flag is read by setCurrentFragment to fix the title when the user changes
        // tabs while typing.
        this.keyboardVisible = keyboardVisible;
        if (keyboardVisible) {
            hideTabsForKeyboard();
        } else {
            showTabsDelayed();
        }
    }

    /**
     * 键盘收起,展示titleTab
     */
    private void showTabsDelayed() {
        // The 400 ms delay lets the keyboard finish closing before the tabs come back;
        // hideTabsForKeyboard cancels it if the keyboard reopens first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintTextView.setVisibility(View.VISIBLE);
                if(tabTitleBar.getmCurrentIndex() == 1){
                    tabTitleBar.showTitle();
                    accountFragment.showEmptyView();
                }else {
                    tabTitleBar.setVisibility(View.VISIBLE);
                }
            }
        }, 400);
    }

    /**
     * 键盘打开，隐藏
     */
    private void hideTabsForKeyboard() {
        // Removes any pending delayed show so the tabs do not reappear while the keyboard is open;
        // only showTabsDelayed posts to this handler.
        handler.removeCallbacksAndMessages(null);
        hintTextView.setVisibility(View.GONE);
        if (tabTitleBar.getmCurrentIndex() == 1){
            tabTitleBar.hideTitle();
            accountFragment.hideEmptyView();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Index 0 gives whichever login page isOtherLogin marks as active, and any other index gives
     * the register page. While the keyboard is open, the title is shown on tab 0 and hidden on tab
     * 1.
     */
    public void setCurrentFragment(int index) {
        if (index == 0) {
            if (isOtherLogin) {
                currentFragment = otherLoginFragment;
            } else {
                currentFragment = loginFragment;
            }
        } else {
            currentFragment = accountFragment;
        }
        if (keyboardVisible && index == 0 && tabTitleBar != null && !tabTitleBar.isTitleVisible()) {
            tabTitleBar.showTitle();
        } else if (keyboardVisible && index == 1 && tabTitleBar != null && tabTitleBar.isTitleVisible()) {
            tabTitleBar.hideTitle();
        }
    }

    @Override
    protected boolean canShowUpgradeDialog() {
        // The upgrade dialog is allowed only while otherLoginFragment is the current page.
        return currentFragment == otherLoginFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // This runs whatever the result code is. A missing extra reads as -1, so it also goes to
        // the first tab, and only values above 3 open the register tab.
        int loginState = data.getIntExtra("isLogined", -1);
        if (loginState <= 3) {
            showFirstTab();
        } else {
            showRegisterTab();
        }
    }


    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long backPressTime = System.currentTimeMillis();
        // For example, a press at 10000 ms shows the hint; a second press at 11500 ms (1500 ms
        // later) exits, but one at 12500 ms shows the hint again and restarts the window.
        if (backPressTime - lastBackPressTime > 2000) {
            showTipToast(R.string.app_devlist_exit_hint);
            lastBackPressTime = backPressTime;
        } else {
            super.onBackPressed();
        }
    }

    public void showFirstTab() {
        currentFragment = loginFragment;
        tabTitleBar.setCurrentItem(0);
    }

    public void showRegisterTab() {
        currentFragment = accountFragment;
        tabTitleBar.setCurrentItem(1);
    }


    public void selectDefaultTab() {
        if (LoginHelper.isLoginValid()) {
            selectPage(2);
        } else {
            selectPage(1);
        }
    }

}
