package com.cydalin.google.zxing.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.google.zxing.qrcode.camera.CameraManager;
import com.cydalin.spotmau.core.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation.
 */
public final class ViewfinderView extends View {

	private CameraManager cameraManager;
	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	String scanHint = "";
	/**
	 * Top edge of the scan line in view pixels; set to frame.top on the first draw that has a
	 * framing rect, then advanced by 5 on every scanning draw.
	 */
	private int scanLineY;
	/**
	 * Corner arm length: 20 dp converted to pixels, so a density of 2.0 gives 40 px.
	 */
	private int cornerLength;
	private int frameBottom;
	/**
	 * Static, so every constructed instance overwrites it with its own display density.
	 */
	private static float density;
	/**
	 * Makes the scan-line start position be taken from the framing rect only once, not on every
	 * draw.
	 */
	boolean initialized;
	/**
	 * Loaded lazily on the first scanning draw and reused afterwards; the resource must decode to
	 * a BitmapDrawable or the cast throws.
	 */
	private BitmapDrawable scanLineDrawable;
	private int scanLineResId;
	private int frameBorderColor;
	private int cornerColor;
	private int hintColor;
	
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Density must be read before cornerLength and the text sizes are derived from it.
		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		// All attributes are read from this array before it is recycled at the end of the
		// constructor.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Zxing);
		String hint = array.getString(R.styleable.Zxing_scan_hint);
		if (hint != null) {
			scanHint = hint;
		}
		// Each attribute falls back to a built-in default: the bundled scan-line drawable and
		// fixed ARGB colors.
		scanLineResId = array.getResourceId(R.styleable.Zxing_scan_line, R.drawable.qrcode_scan_line);
		cornerColor = array.getColor(R.styleable.Zxing_scan_frame_corner_color,0xFF00FF00);
		frameBorderColor = array.getColor(R.styleable.Zxing_scan_frame_border_color,0xFFFFFFFF);
		hintColor = array.getColor(R.styleable.Zxing_scan_hint_color,0xFF00FF00);
		array.recycle();
	}

	/**
	 * Takes effect on the next draw; no redraw is requested here.
	 */
	public void setScanHint(String hint){
		scanHint = hint;
	}
	
	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		// Without a framing rect nothing is drawn and no follow-up redraw is scheduled by this
		// method.
		if (frame == null) {
			return;
		}
		if(!initialized){
			initialized = true;
			scanLineY = frame.top;
			frameBottom = frame.bottom;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four bands are the full-width strip above the frame, the left and right strips level
		// with it, and the full-width strip below; together they cover everything except the frame
		// itself.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// When a result bitmap is present it is drawn at the frame's top-left and no further
		// redraw is scheduled, so the animation stops.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			
			paint.setColor(cornerColor);
			// Each corner is two rectangles: a horizontal arm cornerLength wide and 10 px tall,
			// and a vertical arm 10 px wide and cornerLength tall. With frame.left = 100 and
			// cornerLength = 40, the top-left horizontal arm spans x 100 to 140.
			canvas.drawRect(frame.left, frame.top, frame.left+cornerLength, frame.top+10, paint);
			canvas.drawRect(frame.left, frame.top, frame.left+10, frame.top+cornerLength, paint);
			canvas.drawRect(frame.right-cornerLength, frame.top, frame.right, frame.top+10, paint);
			canvas.drawRect(frame.right-10, frame.top, frame.right, frame.top+cornerLength, paint);
			canvas.drawRect(frame.left, frame.bottom-10, frame.left+cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom-cornerLength, frame.left+10, frame.bottom, paint);
			canvas.drawRect(frame.right-cornerLength, frame.bottom-10, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right-10, frame.bottom-cornerLength, frame.right, frame.bottom, paint);
			
			paint.setColor(frameBorderColor);
			// Border strips are 5 px thick and run only between the corner arms, from cornerLength
			// after one corner to cornerLength before the next, so they do not overdraw the
			// brackets.
			canvas.drawRect(frame.left,frame.top+cornerLength,frame.left+5,frame.bottom-cornerLength,paint);
			canvas.drawRect(frame.left+cornerLength,frame.top,frame.right-cornerLength,frame.top+5,paint);
			canvas.drawRect(frame.right-5,frame.top+cornerLength,frame.right,frame.bottom-cornerLength,paint);
			canvas.drawRect(frame.left+cornerLength,frame.bottom-5,frame.right-cornerLength,frame.bottom,paint);
			
			//画扫描线  
	        scanLineY += 5;  
	        // Wraps back to the top. For a frame from y 200 to 600 the line reaches 600 after 80
	        // draws and restarts at 200.
	        if (scanLineY >= frame.bottom){
	        	scanLineY = frame.top;  
	        }
	        Rect scanRect = new Rect();  
	        scanRect.left = frame.left;  
	        scanRect.right = frame.right;  
	        scanRect.top = scanLineY;  
	        // The bitmap is scaled into a rectangle 18 px tall spanning the full frame width.
	        scanRect.bottom = scanLineY + 18;  
	        if(scanLineDrawable == null)
	        	scanLineDrawable = (BitmapDrawable) getResources().getDrawable(scanLineResId);
	        
	        canvas.drawBitmap(scanLineDrawable.getBitmap(), null, scanRect, paint);
	        
	        // Hint text is 16 dp, centered on the view's horizontal middle, and its top sits 25 dp
	        // below the frame's bottom edge.
	        TextPaint textPaint = new TextPaint(); 
	        textPaint.setColor(hintColor);
	        textPaint.setTextSize(16*density);
	        float textXPoistion = width/2;
	        float textYPoistion = frame.bottom+25*density;
	        textPaint.setTextAlign(Paint.Align.CENTER);
	        StaticLayout textLayout = new StaticLayout(scanHint, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);  
	        // Moves the canvas origin so the layout, which draws from its own origin, lands at the
	        // computed position.
	        canvas.translate(textXPoistion, textYPoistion);  
	        textLayout.draw(canvas);  
	        // Invalidates only the frame rectangle after 10 ms, and that redraw repeats this
	        // branch, producing the animation loop.
	        postInvalidateDelayed(10L, frame.left, frame.top,  
	                frame.right, frame.bottom);
		}
	}

	/**
	 * The field is cleared before the old bitmap is recycled, so a draw never sees a recycled
	 * bitmap. invalidate then redraws in scanning mode, which restarts the animation.
	 */
	public void clearResult() {
		Bitmap temp = resultBitmap;
		resultBitmap = null;
		if (temp != null) {
			temp.recycle();
		}
		invalidate();
	}

}
