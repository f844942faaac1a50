/*
 * A curtain position control built on a SeekBar, with an optional floating percentage above the
 * thumb and labels at each end. Its public progress is a percentage, while the SeekBar works in
 * steps of scale: its max is 100/scale, and values are multiplied or divided by scale when passed
 * between the two. In reversed mode the caller's percentage is mirrored to 100 minus the value
 * before it reaches the SeekBar. Drags, taps and setProgress calls all end up in the SeekBar,
 * whose change callback updates the hint and notifies the ProgressListener.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

/**
 * 设备进度条view，用于控制窗帘
 */

public class ProgressView extends RelativeLayout{
	/**
	 * Size of one SeekBar step in percent; the SeekBar holds progress/scale.
	 */
	protected int scale = 1;
    /**
     * Last position in SeekBar units, not percent.
     */
    protected int progress = 0;
    protected int maxValue = 100;
    private float touchDownX;
    private boolean showNumber = false;
    private TextView hintText;
    private TextView leftHintText;
    private TextView rightHintText;
	private SeekBar seekBar;
	private boolean reversed;
	private ProgressListener listener;
	private String openText;
	private String closeText;
	public ProgressView(Context context) {
		super(context);
		initView();
	}
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute 0 turns on reversed mode and loads the default open and close labels.
		// Attributes 1 and 2 are read afterwards, so they replace those defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainProgress);
		if(a.hasValue(0)){
			reversed = a.getBoolean(0,false);
			if(reversed){
				openText = ResourceUtil.getString(R.string.curtain_progress_open);
				closeText = ResourceUtil.getString(R.string.curtain_progress_close);
			}
		}
		if(a.hasValue(1)){
			openText = a.getString(1);
		}
		if(a.hasValue(2)){
			closeText = a.getString(2);
		}
		a.recycle();
		initView();
	}
	
	private void initView(){
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.view_progress, this);
		hintText = view.findViewById(R.id.progress_hint);
		hintText.setVisibility(INVISIBLE);
		leftHintText = view.findViewById(R.id.left_hint);
		rightHintText = view.findViewById(R.id.right_hint);
		seekBar = view.findViewById(R.id.curtain_progress);
		// The reversed drawable is applied here because setProgressOrientation needs seekBar,
		// which has only just been found.
		if(reversed){
			setProgressOrientation(true);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Logs.debug("ProgressView", "onProgressChanged:progress="+progress);
				ProgressView.this.progress = progress;
				updateHint(progress*scale);
				notifyProgressChanged(progress*scale);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				notifyTouchEnd();
			}
		});
		// Detects a tap, as opposed to a drag. If the finger moved no more than width/maxValue
		// pixels, the bar jumps to where it was lifted. For example, with width 400 and maxValue
		// 100, moving from x 200 to 202 gives 2*100=200, which is at most 400. progressX is then
		// 202*100/400=50.5; the cast comes before /scale, giving 50 with scale 1.
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						Logs.debug("ProgressView","ACTION_DOWN == "+touchDownX);
						break;
					case MotionEvent.ACTION_UP:
						float end = event.getX();
						float between = touchDownX - end;
						int width = seekBar.getWidth();
						Logs.debug("ProgressView","ACTION_UP,end == "+end+",between == "+between+",width == "+width);
						if(Math.abs(between)*maxValue<=width){
							float progressX = end*maxValue/width;
							progress = (int)progressX/scale;
							updateHint(progress*scale);
							seekBar.setProgress(progress);
							notifyTouchEnd();
							// Returning true consumes the up event so the SeekBar does not handle
							// it as well. Returning false for other events leaves dragging to the
							// SeekBar.
							return true;
						}
						break;
				}
				return false;
			}
		});
		// Before layout the SeekBar width is 0, so the first hint is placed only once the view has
		// been measured.
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				updateHint(progress*scale);
			}
		});
		if(!StringUtils.isEmpty(openText)){
			leftHintText.setText(openText);
		}
		if(!StringUtils.isEmpty(closeText)){
			rightHintText.setText(closeText);
		}
	}
	
	public interface ProgressListener{
		public void onProgressReleased(int progress);
		
		public void onProgressChanged(int progress);
	}
	
	/**
	 * 触摸结束
	 */
	public void notifyTouchEnd(){
		if(listener != null){
			listener.onProgressReleased(seekBar.getProgress()*scale);
		}
	}
	
	public void notifyProgressChanged(int progress){
		if(listener != null){
			listener.onProgressChanged(progress);
		}
	}

    /**
     * 隐藏或显示百分比
     */
	public void updateHint(int progress){
        // With showNumber false nothing is shown. Otherwise both branches end in showHint for
        // every value.
        if(!showNumber){
            return;
        }
	     if(progress >0 && progress != 100){
            showHint(progress);
        }else{
            showHint(progress);
         }
	}

	/**
	 * 设置进度条开关的方向
	 * @param reversed true 则右往左
	 */
	public void setProgressOrientation(boolean reversed) {
		this.reversed = reversed;
		// The new drawable gets the old drawable's bounds, so it draws at the same size without
		// waiting for another layout pass.
		Rect r = seekBar.getProgressDrawable().getBounds();
		if(reversed){
			seekBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.progress_bg_curtain_left_open));
		}else{
			seekBar.setProgressDrawable(ResourceUtil.getDrawable(R.drawable.progress_bg_curtain));
		}
		seekBar.getProgressDrawable().setBounds(r);
	}

	public void setLeftHintText(int stringRes){
		leftHintText.setText(stringRes);
	}

	public void setRightHintText(int stringRes){
		rightHintText.setText(stringRes);
	}
	
	private void showHint(int progress){
		// With no width yet, the margin cannot be worked out, so the update is retried after
		// layout, using the stored progress field rather than the argument.
		if(seekBar.getWidth() <= 0){
			seekBar.post(new Runnable() {
				@Override
				public void run() {
					updateHint(ProgressView.this.progress*scale);
				}
			});
			return;
		}
		int margin = calcHintMargin(progress);
		// The cast needs hintText's parent in view_progress to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hintText.getLayoutParams();
        lp.leftMargin = margin;
        hintText.setLayoutParams(lp);
        if(reversed){
        	// Reversed mode shows the mirrored value, so 30 is shown as 70%.
        	hintText.setText(String.valueOf(100-progress)+"%");
        }else{
        	hintText.setText(String.valueOf(progress)+"%");
        }
		hintText.setVisibility(VISIBLE);
	}
	
	public int calcHintMargin(int progress){
		// convoyLength is the distance the thumb centre can travel. The hint's left edge is the
		// track's centred offset inside this view, plus the progress fraction of that distance,
		// minus half the hint's width. For example, a 500 px bar with thumbOffset 10, paddings 20
		// and 20 and a 30 px thumb gives 420. With a hintLineWidth of 500 and progress 50, that is
		// 40 + 210 - 20 = 230 for a 40 px hint.
		int convoyLength = seekBar.getWidth() - seekBar.getThumbOffset()
                - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - seekBar.getThumb().getMinimumWidth();
		
		int hintLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = Math.round((hintLineWidth - convoyLength)/2.0f
                        + convoyLength*progress/maxValue - hintText.getWidth()/2.0f);
		return left;
	}
	
	public void setOnProgressChangedListener(ProgressListener listener){
		this.listener = listener;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling resets the progress to 0. This changes the seek bar and so also fires
		// onProgressChanged.
		if(!enabled){
			hintText.setVisibility(INVISIBLE);
			setProgress(0);
		}
		seekBar.setEnabled(enabled);
		leftHintText.setEnabled(enabled);
		rightHintText.setEnabled(enabled);
		super.setEnabled(enabled);
	}

    public void setIsShowNumber(boolean isShowNumber) {
        this.showNumber=isShowNumber;
    }

    public void setScale(int scale){
    	// scale must be non-zero. A scale that does not divide 100 leaves the top out of reach: 3
    	// gives max 33, and so 99%.
    	this.scale = scale;
    	seekBar.setMax(100/scale);
    }

	public int getProgress( ){
		// Returns the SeekBar position times scale; for example, position 8 with scale 5 gives 40.
		return seekBar.getProgress()*scale;
	}


	public void setProgress(int progress) {
		Logs.debug("ProgressView", "setProgress:progress="+progress);
		if(seekBar != null){
			if(reversed){
				// For example, with scale 5 and reversed off, 40 becomes position 8. With reversed
				// on, 30 becomes 70/5=14.
				this.progress = (100-progress)/scale;
			}else{
				this.progress = progress/scale;
			}
			seekBar.setProgress(this.progress);
		}
	}
}
