package com.cydalin.ui.zone.fragment;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;

import java.util.List;

/**
 * 用于公共方法实现.
 */
public abstract class BaseZoneFragment extends BaseFragment {

    /**
     * By default there is no presenter, no changes and no selection. Callers must accept null from
     * getSelectedItems.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 加载设备，场景列表数据.
     */
    public void loadData() {
    }

    /**
     * 刷新当前界面数据.
     */
    public void refresh() {
    }

    /**
     * 是否已经更改了配置.
     *
     * @return true 配置已经被更改, false 未更改
     */
    public boolean hasChanges() {
        return false;
    }

    /**
     * 获取在 fragment 中选择的对象.
     *
     * @return 返回在 fragment 中选择了初的设备，分区，场景，如果某个 fragment 不支持多选，就返回 null
     */
    public List<Object> getSelectedItems() {
        return null;
    }

}
