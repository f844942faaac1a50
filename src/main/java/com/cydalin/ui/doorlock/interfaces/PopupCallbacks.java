/*
 * Holds a listener that receives an object and an int action code.
 */
package com.cydalin.ui.doorlock.interfaces;

public interface PopupCallbacks {
    public interface ItemActionListener{
        public void onItemAction(Object object,int action);
    }
}
