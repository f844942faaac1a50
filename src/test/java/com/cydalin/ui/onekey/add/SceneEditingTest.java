package com.cydalin.ui.onekey.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.cache.SceneManager;
import com.cydalin.ui.onekey.execute.SceneExecute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs K3, K6, K7: a new scene's name, the run delay and the actions picked from the operation lists. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourceUtil.init(app);
        SceneManager.getInstance().resetSceneList();
    }

    @Test
    public void aNewSceneTakesTheFirstFreeDefaultName() {
        String base = app.getString(R.string.onekey_edit_name_hint);
        SceneManager.getInstance().putScene(new ControlScene(7, base));
        SceneManager.getInstance().putScene(new ControlScene(8, base + 1));

        SceneEditHelper helper = new SceneEditHelper(new Intent().putExtra("scene_is_advanced", true));
        ControlScene scene = helper.getCurrentScene();
        assertEquals(base + 2, scene.name);
        assertEquals(-1, scene.sceneId);
        assertEquals(true, helper.isNewScene());
    }

    @Test
    public void everyDelayChoiceIsStoredInSeconds() {
        SceneManager.getInstance().setCurrentScene(new ControlScene(-1, "s"));
        DelayPickerDialog dialog = new DelayPickerDialog();
        String[] choices = app.getResources().getStringArray(R.array.delay_disp);
        dialog.onSelected(choices[0]);
        assertEquals(0, SceneManager.getInstance().getCurrentScene().delay);
        for (String choice : choices) {
            dialog.onSelected(choice); // throws if a choice can't be read back
        }
        dialog.onSelected("30" + app.getString(R.string.second));
        assertEquals(30, SceneManager.getInstance().getCurrentScene().delay);
        dialog.onSelected("2" + app.getString(R.string.minute));
        assertEquals(120, SceneManager.getInstance().getCurrentScene().delay);
    }

    @Test
    public void operationNamesSelectTheirActionsAndAnUnpickedChannelNone() {
        String[] switchOps = app.getResources().getStringArray(R.array.onkey_trigger_switch_operation);
        assertSame(SceneExecute.SwitchExecute.OPEN_CHANEL, SceneExecute.SwitchExecute.getExecute(switchOps[0], "ch1"));
        assertSame(SceneExecute.SwitchExecute.CLOSE_CHANEL, SceneExecute.SwitchExecute.getExecute(switchOps[1], "ch2"));
        assertSame(SceneExecute.SwitchExecute.OPEN_LIGHT,
                SceneExecute.SwitchExecute.getExecute(app.getString(R.string.onekey_opreate_common_open), "light"));
        assertNull(SceneExecute.SwitchExecute.getExecute("", "ch3"));

        String[] outletOps = app.getResources().getStringArray(R.array.onkey_trigger_outlet_operation);
        assertSame(SceneExecute.OutletExecute.CLOSE_CHANEL, SceneExecute.OutletExecute.getExecute(outletOps[1], "ch1"));
        for (int id : new int[]{R.array.onkey_trigger_ledlight_operation, R.array.onkey_trigger_ledlight_operation_white}) {
            for (String op : app.getResources().getStringArray(id)) {
                assertNotNull(op, SceneExecute.LedExecute.getLedExecute(op));
            }
        }
        assertNull(SceneExecute.LedExecute.getLedExecute(""));
        String[] defence = app.getResources().getStringArray(R.array.onkey_trigger_defense_operation);
        assertSame(SceneExecute.InfraredExecute.DEFENCE_NO, SceneExecute.InfraredExecute.getInfraredExecute(defence[1]));
    }
}
