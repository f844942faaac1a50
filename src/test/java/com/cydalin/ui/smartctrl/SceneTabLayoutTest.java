package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ShellTest;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** K1: the scene tab, opened from the main screen, has its title bar above the home's scenes. */
public class SceneTabLayoutTest extends ShellTest {

    @Test
    public void theTitleBarIsOnTop() {
        signIn(7, 3, "family_head");
        reply("/v5/link/home/3/rule", "[{\"id\":\"1\",\"name\":\"Good night\",\"status\":\"active\",\"out\":[]}]");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(2);
        assertTrue(until(() -> main.findViewById(R.id.lv_smartctrltab) != null && main.findViewById(R.id.lv_smartctrltab).getHeight() > 0));
        View title = main.findViewById(R.id.tb_smartctrl_titlebar);
        assertEquals(0, title.getTop());
        ViewGroup tab = (ViewGroup) title.getParent();
        for (int i = 0; i < tab.getChildCount(); i++) {
            View shown = tab.getChildAt(i);
            assertTrue(shown == title || shown.getVisibility() != View.VISIBLE || shown.getTop() >= title.getBottom());
        }
    }
}
