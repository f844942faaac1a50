/*
 * Static helpers that show a Toast from a string, a string resource or a custom view, using the
 * application context. The short and long overloads only pick the duration and pass it to showText
 * or showResText, and every method returns without showing anything when the context is null.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static void showShort(Context context, int strResId) {
        showResText(context, strResId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int strResId) {
        showResText(context, strResId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    public static void showText(Context context, String text, int duration) {
        if (context == null)
            return;

        Toast toast = Toast
                .makeText(context.getApplicationContext(), text, duration);
        toast.setText(text);
        toast.show();
    }

    public static void showResText(Context context, int strResId, int duration) {
        if (context == null)
            return;

        Toast toast = Toast.makeText(context.getApplicationContext(), strResId,
                duration);
        toast.setText(strResId);
        toast.show();
    }

    public static void showCustomView(Context context, View v, int gravity,
            int dur) {
        if (context == null)
            return;

        Toast toast = new Toast(context.getApplicationContext());
        // The gravity is applied with zero x and y offsets.
        toast.setGravity(gravity, 0, 0);
        toast.setView(v);
        toast.setDuration(dur);
        toast.show();
    }
}
