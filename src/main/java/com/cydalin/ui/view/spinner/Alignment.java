package com.cydalin.ui.view.spinner;

/**
 * Maps a stored integer id to a text alignment. fromId falls back to CENTER for unknown ids such
 * as 5.
 */
enum Alignment {
    START(0),
    END(1),
    CENTER(2);

    private final int value;

    Alignment(int value) {
        this.value = value;
    }

    static Alignment fromId(int id) {
        for (Alignment alignment : values()) {
            if (alignment.value == id) {
                return alignment;
            }
        }
        return CENTER;
    }
}
