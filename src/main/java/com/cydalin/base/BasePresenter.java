package com.cydalin.base;

import android.os.Handler;

/**
 * Presenter of a BaseActivity (or of a BaseFragment's host activity). The screen hands it in
 * through getPresenter() and drives its life: init and onCreate once the screen's views and data
 * are set up, then onStart, onResume, onPause, onStop and finally onDestroy with the release hooks.
 */
public abstract class BasePresenter {

    /**
     * Set by subclasses in initHandler, which runs in the constructor.
     */
    protected Handler handler;

    private boolean created;

    private boolean destroyed;

    public BasePresenter(BaseActivity activity) {
        // Subclasses keep the activity under their own type; they name the hook in several ways,
        // each is called with the activity before initHandler.
        attach(activity);
        attachActivity(activity);
        attachHost(activity);
        attachView(activity);
        onAttach(activity);
        initHandler();
    }

    public void attach(BaseActivity activity) {
    }

    public void attachActivity(BaseActivity activity) {
    }

    public void attachHost(BaseActivity activity) {
    }

    public void attachView(BaseActivity activity) {
    }

    public void onAttach(BaseActivity activity) {
    }

    public void initHandler() {
    }

    public void init() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void destroy() {
    }

    public void detach() {
    }

    public void onDetach() {
    }

    public void release() {
    }

    /**
     * Runs init and onCreate once, whichever screen asks first.
     */
    final void performCreate() {
        if (created) {
            return;
        }
        created = true;
        init();
        onCreate();
    }

    /**
     * Runs onDestroy and the release hooks once.
     */
    final void performDestroy() {
        if (!created || destroyed) {
            return;
        }
        destroyed = true;
        onDestroy();
        destroy();
        detach();
        onDetach();
        release();
    }

    final boolean isCreated() {
        return created && !destroyed;
    }
}
