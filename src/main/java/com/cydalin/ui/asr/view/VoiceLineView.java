package com.cydalin.ui.asr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line under the voice assistant's microphone: a wave whose height follows the speaking
 * volume (about 0 to 120, the VAD level times four) and that lies flat after reset().
 */
public class VoiceLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    public void setVolume(int volume) {
        amplitude = Math.min(1f, Math.max(0, volume) / 100f);
        phase += 0.6f;
        invalidate();
    }

    public void reset() {
        amplitude = 0;
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float mid = getHeight() / 2f;
        float height = amplitude * (mid - paint.getStrokeWidth());
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            // The wave is highest in the middle of the view and falls to the line at both ends.
            float envelope = (float) Math.sin(Math.PI * x / Math.max(1, w));
            path.lineTo(x, mid + height * envelope * (float) Math.sin(phase + x * 0.05));
        }
        canvas.drawPath(path, paint);
    }
}
