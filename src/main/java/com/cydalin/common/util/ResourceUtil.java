/*
 * Holds one static Context, set by init, and answers resource lookups through it. init must run
 * before any getter, since each one dereferences the stored context. Many methods are aliases: the
 * format variants forward to formatString and the dimension variants to getDimensionPixelSize.
 * getAttrResId alone takes its own context, because theme attributes depend on the caller's theme.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * The app's resources by id, read through the application set in init.
 */
public class ResourceUtil {

    private static Context context;

    public static void init(Context application) {
        // Keeps the application context rather than the object passed in, so the static field does
        // not hold an Activity.
        context = application.getApplicationContext() != null
                ? application.getApplicationContext() : application;
    }

    /**
     * The application given to init.
     */
    public static Context getContext() {
        return context;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String formatString(int id, Object... args) {
        // The args fill the string's format specifiers, e.g. "%1$d items" with 3 gives "3 items".
        return context.getString(id, args);
    }

    public static String format(int id, Object... args) {
        return formatString(id, args);
    }

    public static String getFormatString(int id, Object... args) {
        return formatString(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return formatString(id, args);
    }

    public static String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    public static CharSequence[] getTextArray(int id) {
        return context.getResources().getTextArray(id);
    }

    public static int getColor(int id) {
        // ContextCompat also works on versions that lack Context.getColor.
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * A dimension in whole pixels.
     */
    public static int getDimensionPixelSize(int id) {
        // Rounds to whole pixels, and a non-zero size never rounds to 0: 0.4px becomes 1.
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimen(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenSize(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenPixel(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimenPixelSize(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimensionPixels(int id) {
        return getDimensionPixelSize(id);
    }

    /**
     * A dimension in pixels, with its fraction.
     */
    public static float getDimenFloat(int id) {
        // No rounding: 10.5px stays 10.5.
        return context.getResources().getDimension(id);
    }

    /**
     * The resource id a theme attribute of the context points at, 0 when the theme has none.
     */
    public static int getAttrResId(Context themed, int attr) {
        TypedValue value = new TypedValue();
        // True resolves references, so an attribute pointing at another attribute is followed to
        // its end value.
        if (!themed.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // resourceId is 0 when the attribute holds a plain value, such as a literal color, rather
        // than a reference.
        return value.resourceId;
    }
}
