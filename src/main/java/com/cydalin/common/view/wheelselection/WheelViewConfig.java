package com.cydalin.common.view.wheelselection;

/**
 * How a wheel looks. Sizes are in sp (text) and dp (spaces).
 */
public class WheelViewConfig {

    /** Rows shown above and below the selected one. */
    public int visibleItemCount = 2;

    /** Text size of the selected row. */
    public int selectedTextSize = 18;

    /** Text size of the other rows. */
    public int normalTextSize = 15;

    /** Space above and below the text of each row. */
    public int itemPadding = 6;

    /** Extra height of each row. */
    public int lineSpacing = 8;

    /** Gap between a row's text and the wheel's label. */
    public int textSize = 4;

    /** Inset of the selection lines from the wheel's sides. */
    public int lineWidth = 0;

    /** Whether the lines above and below the selected row are drawn (with showDivider). */
    public boolean showLine = true;

    public boolean showDivider = true;

    /** Whether the wheel goes on from the last item to the first. */
    public boolean cyclic = false;
}
