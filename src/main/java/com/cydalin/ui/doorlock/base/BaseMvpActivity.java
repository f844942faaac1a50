/*
 * Base door lock activity that creates its presenter in checkReady and finishes with a toast when
 * the presenter has no lock. onCreate attaches and starts an accepted presenter, and onDestroy
 * detaches and drops it.
 */
package com.cydalin.ui.doorlock.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cydalin.common.TouchListener;
import com.cydalin.common.ViewClickCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

import java.util.ArrayList;

public abstract class BaseMvpActivity<P extends DoorlockPresenter> extends BaseSpotmauActivity implements MvpView{

    protected P presenter;
    protected ViewClickCallback listener;
    private ArrayList<TouchListener> touchListeners = new ArrayList<>(5);

    @Override
    protected boolean checkReady() {
        boolean isReady = super.checkReady();
        if(!isReady) return isReady;

        Intent i=this.getIntent();
        if( i==null){
            showTipToast(R.string.global_invalid_device);
            finish();
            return false;

        }
        presenter = createPresenter();
        // A null presenter is allowed: the screen runs without one and checkReady still reports
        // ready.
        if(presenter ==null){
            return true;
        }
        if(presenter.hasDoorLock()){
            // onDataReady runs before setView, so the presenter has no view yet during that
            // callback.
            onDataReady(presenter);
            presenter.setView(this);
        }else{
            showTipToast(R.string.global_invalid_device);
            // Dropped, so onCreate and onDestroy do not attach or release a lock-less model.
            presenter = null;
            finish();
            return false;
        }
        return true;
    }

    /**
     * 创建presenter对象
     */
    protected abstract P createPresenter();

    /**
     * 当presenter对象初始化完成时回调，用于对presenter对象做更精细的多样化初始化，如设置初始值等。
     *
     */
    public void onDataReady(Object presenter){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // presenter is set here only if checkReady accepted a lock before this point.
        if(presenter != null) {
            presenter.attachView();
            presenter.start();
        }

    }

    public void setListener(ViewClickCallback listener){
        this.listener=listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for(TouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) {
            // detachView also releases the model's status listener.
            presenter.detachView();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }


}
