/*
 * Opens the home cloud-storage screen with replied usage and device-plan data. It checks the usage
 * row's text, and that the plan list holds one laid-out row titled with the device's name. With no
 * devices added, the empty view shows and the list is hidden.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.view.SettingItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M5: the home's cloud storage in use, in MB, and each doorbell's plan shown as a row; a home without doorbells has nothing to list. */
public class FamilyCloudActivityTest extends ShellTest {

    /**
     * Reads the content text of the usage row, where the screen writes the used size.
     */
    private static String used(FamilyCloudActivity page) {
        return ((SettingItemView) page.findViewById(R.id.siv_family_cloud_memory)).getContentTextView().getText().toString();
    }

    @Test
    public void usageAndDoorbellPlans() {
        signIn(7, 3, "family_head");
        device("mdb-1", "Front bell", CategoryType.MDB);
        reply("/v5/cloud_store/profile/home/3", "{\"used\":12582912}");
        reply("/v5/cloud_store/profile/device", "[{\"device_id\":\"mdb-1\",\"type\":\"vip\",\"status\":\"valid\"}]");
        final FamilyCloudActivity page = Robolectric.buildActivity(FamilyCloudActivity.class).setup().get();
        // 12582912 bytes is 12 × 1024 × 1024, which the screen must show as 12M.
        assertTrue(until(() -> "12M".equals(used(page))));
        final RecyclerView plans = (RecyclerView) page.findViewById(R.id.rv_family_cloud_list);
        assertTrue(until(() -> plans.getAdapter().getItemCount() == 1));
        // the usage row and the doorbell's row are on the screen, with their words
        assertTrue(shown(page.findViewById(R.id.siv_family_cloud_memory)));
        // A view holder exists only once the row is laid out, so the holder and its visible size
        // are waited for together.
        assertTrue(until(() -> plans.findViewHolderForAdapterPosition(0) != null
                && shown(plans.findViewHolderForAdapterPosition(0).itemView)));
        assertEquals("Front bell", ((SettingItemView) plans.findViewHolderForAdapterPosition(0).itemView).getTitleTextView().getText().toString());
    }

    /**
     * A view counts as shown only if it and its parents are visible and it is laid out with
     * non-zero width and height.
     */
    private static boolean shown(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    @Test
    public void noDoorbellNothingToList() {
        signIn(7, 3, "family_head");
        reply("/v5/cloud_store/profile/home/3", "{\"used\":0}");
        FamilyCloudActivity page = Robolectric.buildActivity(FamilyCloudActivity.class).setup().get();
        // No device is added and no plan reply is set, and the empty layout is checked right after
        // setup without waiting.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_family_cloud_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rv_family_cloud_list).getVisibility());
    }
}
