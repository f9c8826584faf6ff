// Stand-in for the host map application's DropDownManager: the open drop-downs, the top one visible.
package com.galdetix.android.dropdown;

import java.util.ArrayList;
import java.util.List;

public class DropDownManager {

    private static DropDownManager instance;

    /** Bottom to top. */
    private final List<DropDownReceiver> open = new ArrayList<>();

    public static synchronized DropDownManager getInstance() {
        if (instance == null) {
            instance = new DropDownManager();
        }
        return instance;
    }

    /** Closes every open drop-down. */
    public void e() {
        for (DropDownReceiver receiver : new ArrayList<>(open)) {
            receiver.closeDropDown();
        }
    }

    /** The drop-down below a new one is hidden if retained, else closed. */
    void opened(DropDownReceiver receiver) {
        DropDownReceiver below = open.isEmpty() ? null : open.get(open.size() - 1);
        open.add(receiver);
        if (below != null) {
            if (below.retain) {
                below.hide();
            } else {
                below.closeDropDown();
            }
        }
    }

    /** When the top drop-down closes, the one below shows again. */
    void closed(DropDownReceiver receiver) {
        boolean top = !open.isEmpty() && open.get(open.size() - 1) == receiver;
        open.remove(receiver);
        if (top && !open.isEmpty()) {
            open.get(open.size() - 1).reveal();
        }
    }
}
