package com.cydalin.base;

import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities. onCreate checks that the screen may open (checkReady), sets the
 * layout from getLayoutId, then runs initView, initListener and initData in that order; the
 * presenter from getPresenter then follows the activity's life.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkReady()) {
            return;
        }
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.performCreate();
        }
    }

    /**
     * Whether the screen may be set up; when false, onCreate stops before the layout is set.
     */
    protected boolean checkReady() {
        return true;
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    public void initListener() {
    }

    protected void initData() {
    }

    /**
     * The presenter that follows this activity's life, or null.
     */
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The view with this id in the content view; null when there is none.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActive() {
        return active;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            // A presenter made after onCreate is created here.
            presenter.performCreate();
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.performDestroy();
        }
        super.onDestroy();
    }
}
