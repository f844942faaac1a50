/*
 * Holds one icon cell's selected flag; after SceneIconAdapter.select, at most one flag is true.
 */
package com.cydalin.ui.onekey.add;

public class SceneIconState {
    public boolean selected = false;
}
