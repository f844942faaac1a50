/*
 * Covers two settings paths against canned HTTP replies. The first opens a camera's
 * MessageDetailActivity from a hand-built MessageContact, follows the setting tip's first
 * clickable span to SubMsgSettingActivity, picks one member and saves, then reads the subscription
 * body that was sent. The second shows a linked account on SettingActivity and opens the unbind
 * page. There a 500 answer must leave the page open with an error toast, and a 200 answer must
 * close it and change the status text. Each reply is set before the click that requests it.
 */
package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.message.list.MessageListFragment;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L5/L7: whose messages to receive, chosen from a device's message page; WeChat alerts unbound from the account page. */
public class MessageSettingsTest extends ShellTest {
    private static final String SUBSCRIPTION = "/v5/message/subscription";

    @Test
    public void theChosenMembersBecomeTheSubscriptionOfTheHomesDevices() {
        signIn(7, 3, "family_head");
        device("cam-1", "Porch camera", CategoryType.IPC);
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"},"
                + "{\"user_id\":42,\"name\":\"Bob\",\"role\":\"family_member\"}]}");
        reply(SUBSCRIPTION, "[]"); // none yet
        // A device contact built by hand, so createDetailIntent opens this camera's own message
        // page.
        MessageContact camera = new MessageContact();
        camera.type = Type.DEVICE;
        camera.deviceId = "cam-1";
        camera.name = "Porch camera";
        MessageDetailActivity messages = Robolectric.buildActivity(MessageDetailActivity.class,
                MessageListFragment.createDetailIntent(app, camera)).setup().get();
        TextView tip = (TextView) messages.findViewById(R.id.text_setting);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip); // "set"
        final SubMsgSettingActivity settings = Robolectric.buildActivity(SubMsgSettingActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();

        final ExpandableListView groups = (ExpandableListView) settings.findViewById(R.id.lv_submsg_setting_listview);
        final ExpandableListAdapter rows = groups.getExpandableListAdapter();
        // Both conditions must hold, five groups and at least one child in group 2, before the
        // members are scanned.
        assertTrue(until(() -> rows.getGroupCount() == 5 && rows.getChildrenCount(2) > 0)); // devices | members | message kinds
        for (int i = 0; i < rows.getChildrenCount(2); i++) {
            // A fresh child view is built for each member, with null as the convert view, and only
            // the row whose text starts with Bob is clicked, which is user 42.
            View member = rows.getChildView(2, i, false, null, groups);
            if (((TextView) member.findViewById(R.id.tv_submsg_child_content)).getText().toString().startsWith("Bob")) member.performClick();
        }
        // The save's answer carries a subscription id.
        reply(SUBSCRIPTION, "{\"subscription_id\":\"s1\"}");
        settings.findViewById(R.id.tv_titlebar_right).performClick(); // save
        // Polled until the sent rule names cam-1, the home's only device.
        assertTrue(until(() -> sent(SUBSCRIPTION).contains("cam-1")));
        String rule = sent(SUBSCRIPTION);
        // with no device picked, each of the home's devices reports the picked members
        assertTrue(rule, rule.contains("\"device\"") && rule.contains("[42]"));
        // A successful save closes the settings page.
        assertTrue(until(settings::isFinishing));
    }

    @Test
    public void weChatAlertsAreUnboundFromTheAccountPage() {
        signIn(7, 3, "family_head");
        // This host identifies the linked account in both the profile reply and the unbind path.
        String wechat = AppContext.getInstance().getAppConfig().getWechatHost();
        reply("/apis/v5/preference/profile", "{\"name\":\"Ann\",\"phone\":\"555-0100\",\"linked_accounts\":[{\"host\":\"" + wechat + "\"}]}");
        SettingActivity account = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView status = ((SettingItemView) account.findViewById(R.id.include_wechat).findViewById(R.id.siv_submsg_wx)).getContentTextView();
        final String bound = account.getString(R.string.submsg_wx_guide_bind);
        // The status first shows the bound text.
        assertTrue(until(() -> bound.equals(status.getText().toString())));
        account.findViewById(R.id.include_wechat).findViewById(R.id.siv_submsg_wx).performClick();
        WeixinUnbindActivity unbind = Robolectric.buildActivity(WeixinUnbindActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        // The unbind page shows the profile's name followed by its phone in brackets.
        assertEquals("Ann(555-0100)", ((TextView) unbind.findViewById(R.id.tv_wx_unbind_name)).getText().toString());

        reply("/apis/v5/preference/linkedaccounts/" + wechat, 500, "");
        unbind.findViewById(R.id.btn_wx_unbind).performClick(); // refused: the page stays
        // The toast must match the unbind error string.
        assertTrue(until(() -> unbind.getString(R.string.submsg_wx_sub_unbind_err).equals(toast())));
        assertTrue(!unbind.isFinishing());
        reply("/apis/v5/preference/linkedaccounts/" + wechat, 200, "{}");
        unbind.findViewById(R.id.btn_wx_unbind).performClick();
        assertTrue(until(unbind::isFinishing));
        // Back on the account page, the status switches to the unbound text.
        assertTrue(until(() -> account.getString(R.string.submsg_wx_guide_unbind).equals(status.getText().toString())));
    }
}
