package com.cydalin.base;

import android.support.v4.app.Fragment;

/**
 * Root of the app's fragments. The presenter from getPresenter follows the fragment's life:
 * created at the first onStart, destroyed in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The presenter that follows this fragment's life, or null.
     */
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Subclasses build their presenter here and call it when their data is known.
     */
    public void onVisible() {
    }

    @Override
    public void onStart() {
        super.onStart();
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.performCreate();
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        BasePresenter presenter = getPresenter();
        if (presenter != null && presenter.isCreated()) {
            presenter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.performDestroy();
        }
        super.onDestroy();
    }
}
