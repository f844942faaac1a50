/*
 * Signs in to home 12, saves that home as Flat through FamilyManager and opens the share page. It
 * checks the name label, then reads the QR image, expecting the home id, the literal #homeid#
 * marker and the app config's IMEI joined in that order.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ShellTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** C12: the home's share code reads as a home code for that home (what the join scanner takes), under its name. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyShareActivityTest extends ShellTest {

    @Test
    public void shareCodeNamesTheHome() throws Exception {
        // The home id 12 matches the id saved below, so the code is built for the signed-in home.
        signIn(7, 12, "family_head");
        FamilyInfo home = new FamilyInfo();
        home.id = 12;
        home.name = "Flat";
        FamilyManager.saveFamilyInfo(home);
        FamilyShareActivity page = Robolectric.buildActivity(FamilyShareActivity.class).setup().get();
        assertEquals("Flat", ((TextView) page.findViewById(R.id.tv_familyshare_name)).getText().toString());
        assertEquals("12#homeid#" + AppContext.getInstance().getAppConfig().getImei(),
                qrText((ImageView) page.findViewById(R.id.iv_familyshare_qrcode)));
    }
}
