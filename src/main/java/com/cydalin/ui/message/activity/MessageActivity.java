/*
 * Hosts the message tab screen: it supplies the activity_message layout and no presenter, and in
 * initData attaches a MessageTabFragment into message_container.
 */
package com.cydalin.ui.message.activity;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.message.MessageTabFragment;

public class MessageActivity extends BaseSpotmauActivity {
    @Override
    public void initData() {
        // Adds a MessageTabFragment under the tag "MessageFragment" only when one is not
        // already attached.
        if (getSupportFragmentManager().findFragmentByTag("MessageFragment") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.message_container, new MessageTabFragment(), "MessageFragment").commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
