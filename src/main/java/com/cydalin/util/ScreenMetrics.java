/*
 * Static screen measurements that init fills and the dp and pixel converters read. init records
 * the short side, long side and density of the screen once. It derives scaleFactor from an app
 * dimension resource and sets statusBarHeight, which is measured once and then cached.
 */
package com.cydalin.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cydalin.spotmau.core.R;

import java.lang.reflect.Field;

/**
 * 提供屏幕的基础功能
 *
 */

@Deprecated
public class ScreenMetrics {

	/** 屏幕较短的边长（像素值） **/
	public static int shortSide;
	/** 屏幕较长的边长（像素值） **/
	public static int longSide;
	public static int statusBarHeight;
	/** 屏幕像素密度值 **/
	public static float density = 1;
	/**
	 * The size_scale dimension in pixels divided by density, which is that dimension in dp; it
	 * stays 1 until init runs.
	 */
	public static float scaleFactor = 1;

	public static void init(Context cxt) {
		// Sides are measured only while either one is still zero, so later calls, after a rotation
		// for instance, keep the first values.
		if (shortSide == 0 || longSide == 0) {
			DisplayMetrics metrics = cxt.getResources().getDisplayMetrics();
			if (metrics.widthPixels < metrics.heightPixels) {
				shortSide = metrics.widthPixels;
				longSide = metrics.heightPixels;
			} else {
				shortSide = metrics.heightPixels;
				longSide = metrics.widthPixels;
			}
			density = metrics.density;
			scaleFactor = cxt.getResources().getDimension(R.dimen.size_scale) / density;
		}
		statusBarHeight = getStatusBarHeight(cxt);
	}


	  private static int getStatusBarHeight(Context context) {

	        if (statusBarHeight > 0) {

	            return statusBarHeight;

	        }

	        int currHeight = 0;

	        try {

	            // Looks up the status bar height resource id by reflection on the platform's
	            // internal dimen class; any failure is swallowed and leaves currHeight at 0.
	            Class<?> c = Class.forName("com.android.internal.R$dimen");

	            Object dimens = c.newInstance();

	            Field field = c.getField("status_bar_height");

	            int heightResId = Integer.parseInt(field.get(dimens).toString());

	            currHeight = context.getResources().getDimensionPixelSize(heightResId);

	        } catch (Exception e) {

	        }



	        if (currHeight > 0) {

	            statusBarHeight = currHeight;

	        } else {

	            // Fallback when reflection yields nothing: the intrinsic height of a system status
	            // icon.
	            statusBarHeight = context.getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();

	        }

	        return statusBarHeight;

	    }

	
	/** 通过dp值，转换成像素值
     */
    public static int dpToPx(Context cxt, float dpValue) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 with
        // scaleFactor 1 gives 4.5 + 0.5, which is 5.
        int value = (int) (dpValue * scale * scaleFactor + 0.5f);
        return value;
    }
    
    /**
     * Reads the density cached by init in place of a Context, so until init runs both factors are
     * 1.
     */
    public static int dpToPxScaled(float dpValue) {
        int value = (int) (dpValue * density * scaleFactor + 0.5f);
        return value;
    }
	
    /** 像素值，转换成dp值
     */
    
    public static int pxToDp(float pxValue) {
        // Uses the system density and ignores scaleFactor, so it inverts dpToPx only when
        // scaleFactor is 1.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
