package com.cydalin.ui.mdb.contract;

public interface RingStatusView extends BaseView {

    void showStatusDetail(int level, boolean enabled, boolean visible);

    void showStatus(int level, boolean enabled);

    void refreshStatus(int level, boolean enabled, boolean visible);

    void updateStatus(int level, boolean state, boolean success);
}
