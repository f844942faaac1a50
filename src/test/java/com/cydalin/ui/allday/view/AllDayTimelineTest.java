package com.cydalin.ui.allday.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.ui.ipc.CameraTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** 24-hour playback (job H6): a record's time of day sets where its bar stands on the day's line, a 240 px line being 6 minutes a pixel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllDayTimelineTest {

    private static CloudVisitorRecord record(String id, String ctime) {
        CloudVisitorRecord r = new CloudVisitorRecord();
        r.id = id;
        r.ctime = ctime;
        return r;
    }

    @Test
    public void recordsStandAtTheirTimeOfDay() {
        AllDayView view = new AllDayView(CameraTestEnv.init(), null);
        view.setDataSources(Arrays.asList(record("a", "2024-05-03T06:45:00"), record("b", "2024-05-03T13:30:00")));
        view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 240, 60);
        Bitmap bitmap = Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // 06:45 is 24300 s of 86400, x = 67; 13:30 is x = 135; the hour lines stand every 20 px (two hours).
        assertTrue(bitmap.getPixel(70, 5) != 0);
        assertTrue(bitmap.getPixel(137, 5) != 0);
        assertEquals(0, bitmap.getPixel(64, 5));
        assertEquals(0, bitmap.getPixel(131, 5));
        assertTrue(bitmap.getPixel(140, 5) != 0);
    }
}
