/*
 * Shows the current home's message contacts in a RecyclerView built in code, with a centred "No
 * messages" text when the list is empty. refresh asks MessageContactManager for the contacts and
 * hands the answer to the adapter. It runs when the fragment resumes while visible or is shown
 * while resumed, so a hidden fragment does not reload. A tapped row goes through openContact,
 * which either opens feedback or clears the contact's unread count and opens its detail screen.
 */
package com.cydalin.ui.message.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import com.cydalin.business.h.deeplink.DeepLinkParser;
import com.cydalin.business.push.deeplink.bean.DeepLinkParseResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.data.DateUtil;
import com.cydalin.ui.message.data.DeviceIcon;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.MessageContactManager;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre's list: one row per contact (a device, a member, the home, the system or the
 * support service) with its last message, its time and the unread count, newest first. A row opens
 * that contact's messages; the support service opens the feedback chat.
 */
public class MessageListFragment extends BaseFragment {

    /**
     * Protected so that subclasses can scroll it or add listeners to it; it is null until
     * onCreateView runs.
     */
    protected RecyclerView listView;
    private TextView emptyView;
    private final ContactAdapter adapter = new ContactAdapter();
    /**
     * Created in onCreate, so refresh must not run before the fragment has been created.
     */
    private MessageContactManager contactManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactManager = new MessageContactManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("No messages");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, because onHiddenChanged refreshes when the fragment is shown
        // again; between them the two hooks cover both ways of becoming visible.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            refresh();
        }
    }

    /**
     * Queries the contacts of the current home again and shows them.
     */
    public void refresh() {
        contactManager.queryContacts(new ResultCallback<List<MessageContact>>() {
            @Override
            public void onResultCallback(int status, List<MessageContact> contacts) {
                // Runs before showContacts so that the list shown has the custom contact brought
                // up to date; the status is not checked, and setContacts treats a null list as
                // empty.
                contactManager.refreshCustomContact(contacts);
                showContacts(contacts);
            }
        });
    }

    private void showContacts(List<MessageContact> contacts) {
        // Guards against an answer that arrives before onCreateView has built the list.
        if (listView == null) {
            return;
        }
        adapter.setContacts(contacts);
        // Reads the count after setContacts, so the empty text matches the list just shown.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The intent that opens a contact's messages, with the extras MessageDetailFragment reads.
     */
    public static Intent createDetailIntent(Context context, MessageContact contact) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        // TYPE carries the type's key string, and the other three extras copy the contact's fields
        // as they are.
        intent.putExtra("TYPE", contact.type.key);
        intent.putExtra("DEVICE", contact.deviceId);
        intent.putExtra("USER", contact.userId);
        intent.putExtra("TITLE", contact.name);
        return intent;
    }

    void openContact(Context context, MessageContact contact) {
        // The support-service contact has no detail screen: it opens feedback, and its unread
        // count is not cleared.
        if (contact.type == Type.CUSTOM) {
            ActivityLauncher.openFeedback(context);
        } else {
            contactManager.deleteContact(contact); // clears the contact's unread count
            context.startActivity(createDetailIntent(context, contact));
        }
    }

    /**
     * A device contact takes its icon from the device's category while DeviceCenter still knows
     * the device; otherwise, and for every other type, the type's own list icon is used.
     */
    static int iconOf(MessageContact contact) {
        if (contact.type == Type.DEVICE) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(contact.deviceId);
            if (device != null) {
                return DeviceIcon.get(device.category).iconId;
            }
        }
        return contact.type.listIconId;
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        private final List<MessageContact> contacts = new ArrayList<>();

        void setContacts(List<MessageContact> newContacts) {
            // Copies into its own list, so later changes to the caller's list reach the adapter
            // only through another setContacts.
            contacts.clear();
            if (newContacts != null) {
                contacts.addAll(newContacts);
            }
            notifyDataSetChanged();
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            final MessageContact contact = contacts.get(position);
            holder.icon.setImageResource(iconOf(contact));
            holder.name.setText(contact.name);
            // A last text that parses as a deep link shows the parser's final string, and when
            // parse returns null the raw text is shown.
            DeepLinkParseResult preview = new DeepLinkParser().parse(contact.lastText);
            holder.last.setText(preview == null ? contact.lastText : preview.getFinalString());
            // A lastTime of 0 or less shows no time.
            holder.time.setText(contact.lastTime > 0 ? DateUtil.formatRelativeDate(contact.lastTime) : "");
            // The badge is capped at 99, so 150 shows "99+" and 7 shows "7", and a count of 0
            // hides the badge.
            holder.unread.setText(contact.unreadCount > 99 ? "99+" : String.valueOf(contact.unreadCount));
            holder.unread.setVisibility(contact.unreadCount > 0 ? View.VISIBLE : View.GONE);
            // A new listener on each bind captures this row's contact, so a recycled row opens the
            // contact it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContact(v.getContext(), contact);
                }
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView last;
        final TextView time;
        final TextView unread;

        /**
         * Builds the row in code: the icon, then a weighted text column that takes the free width,
         * then the time above the unread badge on the right. All sizes derive from pad, which is
         * 12dp in pixels; at density 2.0 pad is 24px and the icon is 72px square.
         */
        ContactHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(3 * pad, 3 * pad));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            name = new TextView(context);
            last = new TextView(context);
            last.setSingleLine(true);
            texts.addView(name);
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            time = new TextView(context);
            unread = new TextView(context);
            unread.setTextColor(0xFFFFFFFF);
            unread.setBackgroundColor(0xFFE53935);
            unread.setPadding(pad / 3, 0, pad / 3, 0);
            right.addView(time);
            right.addView(unread);
            row.addView(right);
        }
    }
}
