// Stand-in for the host map application's DropDown: the state listener of a drop-down.
package com.galdetix.android.dropdown;

public class DropDown {

    /** Told when its drop-down is shown or hidden, resized, closed or loses its selection. */
    public interface OnStateListener {
        void onDropDownSelectionRemoved();

        void onDropDownClose();

        void onDropDownSizeChanged(double width, double height);

        void onDropDownVisible(boolean visible);
    }
}
