package com.cydalin.ui.usr.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** B3/C4/C8: the home picker's lists (current home first, open applies, new invites) and answering them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPresenterTest {

    static class Repo extends FamilyRepository {
        List<FamilyInfo> families = new ArrayList<>();
        List<FamilyApply> applies = new ArrayList<>();
        List<FamilyUserInvite> invites = new ArrayList<>();
        int answer = 200;
        @Override public void requestFamilies(ResultCallback<List<FamilyInfo>> cb) { cb.onResultCallback(200, families); }
        @Override public void requestApplies(ResultCallback<List<FamilyApply>> cb) { cb.onResultCallback(200, applies); }
        @Override public void requestInvites(ResultCallback<List<FamilyUserInvite>> cb) { cb.onResultCallback(200, invites); }
        @Override public void cancelJoin(FamilyApply a, ResultCallback<String> cb) { cb.onResultCallback(answer, null); }
        @Override public void handleInvite(boolean ok, FamilyUserInvite i, ResultCallback<Boolean> cb) { cb.onResultCallback(answer, ok); }
        @Override public int getCurrentHomeId() { return 9; }
    }

    static class View implements FamilyContract.View {
        SparseArray<List> data;
        Boolean lastInvite, lastApply;
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void showData(SparseArray<List> d) { data = d; }
        @Override public void showError4() { }
        @Override public void setLoading(boolean l) { }
        @Override public void setInviteLoading(boolean l) { }
        @Override public void updateInviteState(boolean ok, FamilyUserInvite i) { lastInvite = ok; }
        @Override public void setApplyLoading(boolean l) { }
        @Override public void updateApplyState(boolean ok, FamilyApply a) { lastApply = ok; }
    }

    private static FamilyInfo home(int id) { FamilyInfo f = new FamilyInfo(); f.id = id; return f; }
    private static FamilyApply apply(String status) { FamilyApply a = new FamilyApply(); a.status = status; return a; }
    private static FamilyUserInvite invite(String status) { FamilyUserInvite i = new FamilyUserInvite(); i.status = status; return i; }

    private final Repo repo = new Repo();
    private final View view = new View();
    private final FamilyPresenter presenter = new FamilyPresenter(view, repo);

    @Test
    public void currentHomeComesFirstAndOnlyOpenAppliesAndNewInvitesAreListed() {
        repo.families = new ArrayList<>(Arrays.asList(home(3), home(9), home(5)));
        repo.applies = Arrays.asList(apply("new"), apply("approve"), apply("reject"));
        repo.invites = Arrays.asList(invite("new"), invite("approve"));
        presenter.loadFamilies();
        assertEquals(9, ((FamilyInfo) view.data.get(1).get(0)).id);
        assertEquals(3, view.data.get(1).size());
        assertEquals(1, view.data.get(2).size());
        assertEquals(1, view.data.get(3).size());

        repo.invites = new ArrayList<>();
        presenter.loadFamilies();
        assertNull(view.data.get(3));
    }

    @Test
    public void answeredItemsLeaveTheListOnlyWhenTheServerAgrees() {
        FamilyUserInvite inv = invite("new");
        FamilyApply ap = apply("new");
        repo.invites = Arrays.asList(inv);
        repo.applies = Arrays.asList(ap);
        presenter.loadFamilies();

        repo.answer = 500;
        presenter.approveInvite(inv);
        presenter.approveApply(ap);
        assertFalse(view.lastInvite);
        assertFalse(view.lastApply);
        assertEquals(1, view.data.get(3).size());
        assertEquals(1, view.data.get(2).size());

        repo.answer = 200;
        presenter.rejectInvite(inv);
        assertTrue(view.lastInvite);
        assertTrue(view.data.get(3).isEmpty());
        view.lastApply = null;
        repo.answer = 501; // already gone on the server: dropped without a message
        presenter.approveApply(ap);
        assertNull(view.lastApply);
        assertTrue(view.data.get(2).isEmpty());
    }
}
