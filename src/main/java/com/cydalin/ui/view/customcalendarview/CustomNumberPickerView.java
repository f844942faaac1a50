/*
 * Draws a wheel-style picker that shows a list of strings centred on the selected one, with
 * neighbours shrinking and fading with their distance from the middle. Touch events go through a
 * GestureDetector: drags change scrollOffset, and once it passes half an item spacing the backing
 * list is rotated by one, so selectedIndex stays put while the content shifts under it. Flings and
 * the snap back to centre run as chains of delayed messages on a handler that holds the view
 * weakly, and the snap ends by passing the centred string to the listener. Nothing is drawn until
 * onMeasure has stored the view size.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomNumberPickerView extends View{
	private ArrayList<String> data;
	/**
	 * Index into data of the string drawn in the centre slot; scrolling rotates data rather than
	 * changing this index.
	 */
	private int selectedIndex;//当前选中值
	private float minTextSize ;
	private float maxTextSize ;
	private int textColor;
	private boolean showDividers;
	private int dividerColor;
	/**
	 * Item centres sit ratio × minTextSize apart, e.g. 2.6 × 30px = 78px, and half of that is the
	 * scroll distance that triggers a rotation.
	 */
	private float itemSpacingRatio = 2.6f;//值之间的间距与最小文字大小的比例
	private int textAlign;
	private int measuredWidth;
	private int measuredHeight;
	private float maxAlpha = 255.0f;
	private float minAlpha = 120;
	private Paint paint;
	/**
	 * Signed vertical pixel shift of every item from its rest position; scrollBy pulls it back by
	 * one spacing each time it passes half a spacing.
	 */
	private  float scrollOffset = 0.0f;
	private float lastTouchY;
	private OnSelectListener listener;
	private GestureDetector gestureDetector;
	/**
	 * Set by onFling so that ACTION_UP leaves the motion to the queued fling messages instead of
	 * starting a settle.
	 */
	private boolean flinging;
	Handler handler;
	private boolean measured = false;
	
	
	public  CustomNumberPickerView(Context context) {
		this(context,null);
		init(context,null);
	}
	
	public CustomNumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	 
	/**
	 * 初始化
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		handler = new MessageHandler(this);
		data = new ArrayList<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		if(attrs != null) { 
			// Attributes are read by styleable index, each falling back to a resource default.
			TypedArray ary = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberPickerView);
			maxTextSize = ary.getDimension(4,ResourceUtil.getDimension(R.dimen.calendar_numberpicker_max_size));
			minTextSize = ary.getDimension(5,ResourceUtil.getDimension(R.dimen.calendar_numberpicker_min_size));
			textColor = ary.getColor(3, ResourceUtil.getColor(R.color.public_color_text_primary));
			showDividers = ary.getBoolean(6, false);
			dividerColor = ary.getColor(0, ResourceUtil.getColor(R.color.public_color_line));
			itemSpacingRatio = ary.getFloat(2, 2.6f);
			textAlign = ary.getInt(1, 0);
			
			switch (textAlign) {
				case 0:
					paint.setTextAlign(Paint.Align.CENTER);
					break;
				case 1:
					paint.setTextAlign(Paint.Align.LEFT);
					break;
				case 2:
					paint.setTextAlign(Paint.Align.RIGHT);
					break;
			}
			// The TypedArray must be recycled once its values are copied into fields.
			ary.recycle();
		}
		paint.setColor(textColor);

		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		// Before onMeasure the stored width and height are still zero, so drawing is skipped.
		if(measured) {
			drawItems(canvas);
			drawDividers(canvas);
		}
	}
	
	/**
	 * 画值
	 * @param canvas
	 */
	private void drawItems(Canvas canvas) {
		//画中间的值
		float diff = measuredHeight /3f;
		// Worked example: height 300 gives diff 100; offset 0 gives scale 1, so maxTextSize and
		// alpha 255; offset 50 gives scale 0.75, so the size is min + 0.75·(max − min) and the
		// alpha is 120 + 0.75·135 = 221.
		float scale = calcScale(diff,scrollOffset);
		float size = minTextSize +(maxTextSize - minTextSize) * scale;
		paint.setTextSize(size);
		paint.setAlpha((int)(minAlpha + (maxAlpha - minAlpha) * scale));
		float x = measuredWidth/2f;
		float y = measuredHeight/2f + scrollOffset;
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom centres the glyphs vertically on y
		// rather than sitting them on it.
		float baseline = y - (fmi.bottom/2f + fmi.top/2f);
		if(textAlign == 0) {
			canvas.drawText(data.get(selectedIndex), x, baseline, paint); 
		}else if(textAlign == 1) {
			canvas.drawText(data.get(selectedIndex), 0, baseline, paint);
		}else {
			canvas.drawText(data.get(selectedIndex), measuredWidth, baseline, paint);
		}
		
		//画其他的
		int halfd = data.size()/2;
		for(int i = 1;halfd-i>=0;i++) {
			drawItem(canvas,i,-1);
		}
		for(int i = 1;halfd+i<data.size();i++) {
			drawItem(canvas,i,1);
		}
		
	}
	
	/**
	 * 画分割线
	 * @param canvas
	 */
	private void drawDividers(Canvas canvas) {
		// The two lines sit one text height (measured at maxTextSize) above and below the centre,
		// bracketing the selected item; the upper line's y is held in x.
		if(showDividers) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.FILL);
			p.setColor(dividerColor);
			p.setTextSize(maxTextSize);
			Paint.FontMetricsInt fmi = p.getFontMetricsInt();
			float y = measuredHeight/2f+(fmi.bottom - fmi.top);
			float x = measuredHeight/2f-(fmi.bottom - fmi.top);
			canvas.drawLine(getPaddingLeft(), y, measuredWidth - getPaddingRight(), y, p);
			canvas.drawLine(getPaddingLeft(), x, measuredWidth -  getPaddingRight(), x, p);
		}
	}

	/**
	 * 画一个值的方法
	 * @param canvas
	 */
	private void drawItem(Canvas canvas,int multiplier ,int topOrBottom) {
		// Distance of this item from the centre; scrollOffset is multiplied by topOrBottom so that
		// y below works out to centre ± multiplier·spacing + scrollOffset. With spacing 78 and
		// offset 10, the item one above gets shift 68 and the item one below gets 88.
		float shift = itemSpacingRatio *  minTextSize* multiplier+ scrollOffset* topOrBottom;
		float centerDiff = measuredHeight/3f;
		float scale = calcScale(centerDiff,shift);
		float size = minTextSize +(maxTextSize - minTextSize) * scale;
		paint.setTextSize(size);
		// Alpha uses a sixth of the height, so items fade faster than they shrink: at height 300
		// any item more than 50px away is drawn at minAlpha.
		scale = calcScale(measuredHeight/6f,shift); 
		paint.setAlpha((int)(minAlpha + (maxAlpha - minAlpha) * scale));
		float x = measuredWidth/2;
		float y = measuredHeight/2f + topOrBottom * shift;
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline = y - (fmi.bottom/2f + fmi.top/2f);
		// Wraps the neighbour index by one list length so the wheel continues past either end,
		// e.g. size 7, selected 1, two above gives −1, which becomes 6.
		int index = selectedIndex+topOrBottom*multiplier;
		if(index < 0) {
			index += data.size();
		}
		if (index > data.size() -1 ) {
			index -= data.size();
		}
		if(textAlign == 0) {
			canvas.drawText(data.get(index), x, baseline, paint); 
		}else if(textAlign == 1) {
			canvas.drawText(data.get(index), 0, baseline, paint);
		}else {
			canvas.drawText(data.get(index), measuredWidth, baseline, paint);
		}
		
	}
	
	/**
	 * 由远及近要逐渐变换大小，透明度这种步进是遵循y=-x^2这个关系的
	 * @param diff
	 * @param shift
	 */
	private float  calcScale(float diff,float shift) {
		// Returns 1 − (shift/diff)², floored at 0: shift = diff/2 gives 0.75, and |shift| ≥ diff
		// gives 0.
		float scale = (float) (1 - Math.pow((shift/diff),2));
		scale = scale < 0 ? 0: scale;
		return scale;
	}
	
	/**
	 *  通知当前选中值，并取消待处理的消息
	 */
	private void notifySelect() {
	    if (null != listener) {
	        listener.onSelect(data.get(selectedIndex));
	    }
	    // Clears any queued settle or fling messages once the selection is reported.
	    cancelPending();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each event first feeds the detector, which drives scrolling and flinging; only ACTION_UP
		// is handled here, and returning true keeps the rest of the gesture coming to this view.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
	    	case MotionEvent.ACTION_UP:
	    		if (!flinging) { 
	    			finishScroll();
	    		}else {
	    			flinging = false;
	    		}
	    		break;
			}
		return true;
	}
	
	private void startTouch(MotionEvent event) {
		// A new touch stops any running fling or settle and anchors later scroll steps to this y.
		cancelPending();
		lastTouchY = event.getY(); 
	}
	
	private void scrollBy(float currentY) {
	    float shift = currentY - this.lastTouchY;
	    scrollOffset += shift;
	    // Example with spacing 78: offset 45 > 39, so the last item moves to the front and the
	    // offset becomes −33, keeping the same content in the same place on screen.
	    if (scrollOffset > (itemSpacingRatio*minTextSize / 2f)) {
	    	rotateBackward();
	    	scrollOffset -= itemSpacingRatio*minTextSize;
	    } else if (scrollOffset < -(itemSpacingRatio*minTextSize / 2f)) {
	    	rotateForward();
	    	scrollOffset += itemSpacingRatio*minTextSize;
	    }
	    this.lastTouchY = currentY;
	    invalidate();
	}
	
	private void startFling(float velocityY) {
		Message msg = handler.obtainMessage();
		msg.what = MessageHandler.WHAT_FLING;
		// Each step brings the velocity 200 closer to zero and posts the next step 10 ms later,
		// e.g. −1000 becomes −800.
		if(velocityY < 0) {
			msg.arg2 = (int) (velocityY+200);
		}else {
			msg.arg2 = (int) (velocityY-200);
		}
		handler.sendMessageDelayed(msg, 10);
	}
	
	private void fling(int velocityY) {
	    // Example: 1000 moves 5px and queues 800, then 4, 3, 2 and 1px; under 200 the step rounds
	    // to 0 and the settle begins. The step is capped at half a spacing so one scrollBy crosses
	    // at most one rotation threshold.
	    int velocity = Math.abs(velocityY / 200);
	    if (velocity == 0) {
	    	finishScroll();
	    	return;
	    }
	    if(velocity > itemSpacingRatio*minTextSize /2f ) {
	    	velocity = (int) (itemSpacingRatio*minTextSize /2f);
	    }
	    if (velocityY < 0) {
	    	// scrollBy measures against lastTouchY, so passing lastTouchY ± velocity adds exactly
	    	// that step to the offset.
	    	scrollBy(lastTouchY - velocity); 
	    } else {
	    	scrollBy(lastTouchY + velocity);
	    }
	    startFling(velocityY);
	}
	
	private void finishScroll() {
		// An offset already at rest returns without calling the listener.
		if(Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}
		
		//在停止滑动时，逐步回到中间位置
	    scheduleSettle();
	}
	
	private void scheduleSettle() {
	    if (handler != null) {
	        handler.sendEmptyMessageDelayed(MessageHandler.WHAT_SETTLE, 10);
	    }
	}
	
	private void settle() {
	    // Moves the offset 2px toward zero every 10 ms, e.g. 7, 5, 3, 1, then snaps to 0 and
	    // reports the selection.
	    if (Math.abs(scrollOffset) < 2) {
	    	scrollOffset =  0;
	    	notifySelect();
	    } else {
	    	scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 2;
	    	scheduleSettle();
	    }
	    invalidate();
	}
	
	private void cancelPending() {
	    if (handler != null) {
	        // A null token removes every pending settle and fling message on this handler.
	        handler.removeCallbacksAndMessages(null);
	    }
	}

	public void setOnSelectListener(OnSelectListener listener) {
	    this.listener = listener;
	}
	
	/**
	 * 向前旋转
	 */
	private void rotateForward() {
		// Moving the first item to the end brings the item after the selected one into the centre
		// slot; the list size is unchanged.
		String temp = data.get(0);
		data.remove(0);
		data.add(temp);
	}

	/**
	 * 向后旋转
	 */
	private void rotateBackward() {
		String temp = data.get(data.size() - 1);
		data.remove(data.size() - 1);
		data.add(0, temp);
	}
	
	/**
	 * 设置集合
	 * @param list
	 */
	public void setData(ArrayList<String> list) {
		// Empty input leaves the current data as it is. The caller's list is kept by reference, so
		// scrolling rotates that list, and the middle entry is selected.
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		if (data != list) {
			// Empties the previously held list before replacing it; passing the same list again
			// keeps its contents.
			data.clear();
		}
		data = list;
		selectedIndex = list.size()/2;
		invalidate();
	}

	/**
	 * 设置集合
	 * @param list
	 */
	public void setData(ArrayList<String> list,int position) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		// Clamps position into 0..size−1, and the list is copied so scrolling leaves the caller's
		// list in its order.
		if(position >= list.size() ) {
			position = list.size()-1;
		}
		if (position < 0) {
			position = 0;
		}
		data = new ArrayList<String>(list);
		selectedIndex = position;
		invalidate();
	}

	/**
	 * 设置当前选中的条目
	 * @param position 索引
	 */              
	public void setSelected(int position) {
		// Stores the index as given and does not request a redraw.
		selectedIndex = position;
	}                

	/**
	 * 获取选中条目的数据                                   
	 * @return 选中的数据
	 */
	public String getSelectData() {
		// Reads the centre slot, so it reflects any rotations made by scrolling.
		return data.get(selectedIndex);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
		// Lets onDraw start drawing now that the sizes are known.
		measured = true;
		invalidate();
	}
	
	public interface OnSelectListener {
	    void onSelect(String selectedData);
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	    @Override
	    public boolean onDown(MotionEvent e) {
	    	startTouch(e);
	        return false;
	    }
	
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	// Uses e2's absolute y against lastTouchY rather than distanceY.
	    	scrollBy(e2.getY());
	        return false;
	    }
	
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	flinging = true;
	    	startFling(velocityY);
	        return false;
	    }
	}
	
	/**
	 * Holds the view through a WeakReference so queued messages do not keep it alive; once it is
	 * collected, messages are dropped.
	 */
	private static class MessageHandler extends Handler {
	    static final int WHAT_SETTLE = 1010;
	    static final int WHAT_FLING = 1020;
	    private WeakReference<CustomNumberPickerView> viewRef;
	
	    private MessageHandler(CustomNumberPickerView view) {
	        viewRef = new WeakReference<CustomNumberPickerView>(view);
	    }
	
	    @Override
	    public void handleMessage(Message msg) {
	    	CustomNumberPickerView view = viewRef.get();
	        if (view != null) {
	            switch (msg.what) {
	                case WHAT_SETTLE:
	                    view.settle();
	                    break;
	                case WHAT_FLING:
	                    view.fling(msg.arg2);
	                    break;
	            }
	
	        }
	    }
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow sets the detector to null, so a reattached view needs a new one.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), new GestureListener());
		}
	}

	@Override
	protected void  onDetachedFromWindow() {
		// Stops queued motion and releases the detector and listener when the view leaves the
		// window.
		cancelPending();
		gestureDetector = null;
		listener = null;
		super.onDetachedFromWindow();
	}
}
