package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C8: from the rows of "my home" the owner answers an invitation and a join request, re-sends a refused invite and cancels it. */
public class FamilyCurRowsTest extends ShellTest {
    private FamilyCurActivity page;

    private RecyclerView.Adapter list(int id) {
        return ((RecyclerView) page.findViewById(id)).getAdapter();
    }

    /** The row as the list lays it out (a re-sent invite is put back at its layout position). */
    private View row(int id, int position) {
        RecyclerView rows = (RecyclerView) page.findViewById(id);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's menu entry: the menu pops up from the row's button (or the row itself). */
    private void choose(View tapped, int entry) {
        tapped.performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, entry, entry);
    }

    private String rowText(int id, int position, int view) {
        return ((TextView) row(id, position).findViewById(view)).getText().toString();
    }

    @Test
    public void invitationsRequestsAndInvitesAreAnsweredFromTheirRows() {
        signIn(7, 3, "family_head");
        reply("/home/get_info/", "{\"status\":200,\"result\":{\"name\":\"Flat\",\"role\":\"family_head\"}}");
        reply("/home/get_members/", "{\"status\":200,\"result\":[{\"user_id\":7,\"name\":\"Ann\",\"role\":\"family_head\"}]}");
        reply("/home_manage/get_home_applys/", "{\"status\":200,\"result\":[{\"user_id\":9,\"username\":\"Cat\",\"status\":\"new\"}]}");
        reply("/home_manage/get_user_invites/", "{\"status\":200,\"result\":[{\"home_id\":8,\"name\":\"Lake house\",\"status\":\"new\"}]}");
        reply("/home_manage/get_invites/", "{\"status\":200,\"result\":[{\"invite_id\":21,\"user_id\":12,\"user_name\":\"Dan\",\"status\":\"reject\"}]}");
        reply("/V4/home_manage/get_invite_unregister_member/", "{\"status\":200,\"result\":[]}");
        page = Robolectric.buildActivity(FamilyCurActivity.class).setup().get();
        final int invites = R.id.rv_familymag_invite_list;
        assertTrue(until(() -> list(invites).getItemCount() == 2 && list(R.id.rv_familymag_apply_list).getItemCount() == 1));
        assertEquals("Lake house", rowText(invites, 0, R.id.tv_familybase_name));

        // the invitation to another home: accepted
        choose(row(invites, 0).findViewById(R.id.tv_familybase_operate), 0);
        String answer = sent("/home_manage/audit_invite/");
        assertTrue(answer, answer.contains("\"home_id\":8") && answer.contains("approve"));
        assertTrue(until(() -> list(invites).getItemCount() == 1));
        assertEquals(page.getString(R.string.familymag_audit_succ), toast());

        // Cat's request to join: refused
        choose(row(R.id.rv_familymag_apply_list, 0).findViewById(R.id.tv_familybase_operate), 1);
        String audit = sent("/home_manage/audit_apply/");
        assertTrue(audit, audit.contains("\"user_id\":9") && audit.contains("reject"));
        assertTrue(until(() -> page.findViewById(R.id.rl_familymag_apply).getVisibility() == View.GONE));

        // Dan refused the invite: invited again, then the invite is cancelled
        choose(row(invites, 0), 0);
        assertTrue(sent("/home_manage/invite_member/").contains("\"user_id\":12"));
        assertTrue(until(() -> page.getString(R.string.family_invite_status_new).equals(rowText(invites, 0, R.id.tv_familybase_status))));
        choose(row(invites, 0), 0);
        assertTrue(sent("/home_manage/cancel_invite/").contains("21"));
        assertTrue(until(() -> page.findViewById(R.id.rl_familymag_invite).getVisibility() == View.GONE));
    }
}
