/*
 * Hosts the message detail screen: it has no presenter, inflates msg_activity_detail, and in
 * initData adds a new MessageDetailFragment to message_container under the tag
 * MessageDetailFragment.
 */
package com.cydalin.ui.message.detail2;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

public class MessageDetailActivity extends BaseSpotmauActivity {


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.msg_activity_detail;
    }

    @Override
    public void initData() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.message_container, MessageDetailFragment.newInstance(), "MessageDetailFragment")
                .commit();
    }
}
