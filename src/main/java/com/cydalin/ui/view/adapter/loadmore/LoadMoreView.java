/*
 * Holds the footer state of a load-more row and, in convert, shows exactly one of the loading,
 * failed or end child views, or none, inside a BaseViewHolder. Subclasses only supply the layout
 * and child ids. A zero end id means the layout has no end view, and both convert and canLoadMore
 * check for that case.
 */
package com.cydalin.ui.view.adapter.loadmore;

import com.cydalin.ui.view.adapter.BaseViewHolder;

public abstract class LoadMoreView {

    /**
     * 1 hides all children, 2 shows loading, 3 shows failure and 4 shows the end view; the footer
     * starts with all of them hidden.
     */
    private int state = 1;

    public LoadMoreView() {
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * 根据当前状态显示或隐藏对应的子view
     * @param holder
     */
    public void convert(BaseViewHolder holder) {

        switch (state){
            case 1:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case 2:
                setLoadingVisible(holder, true);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case 3:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, true);
                setLoadEndVisible(holder, false);
                break;
            case 4:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, true);
                break;
            // Any other value leaves the children as they were last set.
            default:
                break;
        }

    }

    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    private void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
    }

    private void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        // Zero means there is no end view, so the lookup and the setVisible call are skipped.
        if (loadEndViewId != 0) {
            holder.setVisible(loadEndViewId, visible);
        }
    }


    /**
     * State LOADING visible
     */
    protected abstract int getLoadingViewId();

    /**
     * State LOAD FAIL  visible
     */
    protected abstract int getLoadFailViewId();

    /**
     * STATE END visible
     * <p>
     * If you don't have LoadEndView, please return 0. 如果不需要显示END view,请返回0
     */
    protected abstract int getLoadEndViewId();

    public abstract int getLayoutId();

    private boolean loadEndFlag = false;

    public final boolean canLoadMore(){
        // Without an end view, loading more is always allowed; otherwise the answer is
        // loadEndFlag, which starts false.
        if(getLoadEndViewId() == 0){
            return true;
        }
        return loadEndFlag;
    }

}
