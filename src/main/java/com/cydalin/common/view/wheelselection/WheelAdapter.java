package com.cydalin.common.view.wheelselection;

/**
 * The texts a wheel shows: given as strings, as numbers, or as the range min..max.
 */
public class WheelAdapter {

    private final String[] items;

    public WheelAdapter(String[] items) {
        this.items = items == null ? new String[0] : items;
    }

    public WheelAdapter(int[] values) {
        items = new String[values == null ? 0 : values.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(values[i]);
        }
    }

    /**
     * The numbers min to max, both included.
     */
    public WheelAdapter(int min, int max) {
        items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(min + i);
        }
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * The text at index, null outside the items.
     */
    public String getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }
}
