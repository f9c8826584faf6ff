// Stand-in for the host map application's DropDownReceiver: a receiver whose drop-down shows a View or a Fragment in a
// pane over the MapView, in the host activity, and reports it visible, hidden or closed to its state listener.
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.android.maps.MapView;

public abstract class DropDownReceiver extends BroadcastReceiver {

    private final MapView mapView;
    boolean retain;
    private String associationKey;
    private FrameLayout pane;
    private Fragment fragment;
    private DropDown.OnStateListener listener;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    protected abstract void disposeImpl();

    /** Closes the drop-down if it is open, then lets the subclass release what it holds. */
    public void dispose() {
        closeDropDown();
        disposeImpl();
    }

    public MapView getMapView() {
        return mapView;
    }

    /** A retained drop-down is only hidden, not closed, when another one opens over it. */
    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    /** The preference key the drop-down belongs to. */
    public void setAssociationKey(String associationKey) {
        this.associationKey = associationKey;
    }

    public boolean isVisible() {
        return pane != null && pane.getVisibility() == View.VISIBLE;
    }

    /** Fractions of the screen: width and height in landscape, then width and height in portrait. */
    public void showDropDown(View view, double landscapeWidth, double landscapeHeight, double portraitWidth,
            double portraitHeight, boolean ignoreBackButton, boolean switchable, DropDown.OnStateListener listener) {
        open(landscapeWidth, landscapeHeight, portraitWidth, portraitHeight, listener).addView(view);
        listener.onDropDownVisible(true);
    }

    public void showDropDown(Fragment fragment, double landscapeWidth, double landscapeHeight, double portraitWidth,
            double portraitHeight, boolean ignoreBackButton, boolean switchable, DropDown.OnStateListener listener) {
        int paneId = open(landscapeWidth, landscapeHeight, portraitWidth, portraitHeight, listener).getId();
        this.fragment = fragment;
        fragmentManager().beginTransaction().add(paneId, fragment).commitNow();
        listener.onDropDownVisible(true);
    }

    private FrameLayout open(double landscapeWidth, double landscapeHeight, double portraitWidth,
            double portraitHeight, DropDown.OnStateListener listener) {
        closeDropDown();
        DisplayMetrics screen = mapView.getResources().getDisplayMetrics();
        boolean landscape = screen.widthPixels > screen.heightPixels;
        pane = new FrameLayout(mapView.getContext());
        pane.setId(View.generateViewId());
        pane.setBackgroundColor(Color.rgb(33, 33, 33)); // the host's drop-downs are dark under the plug-in's light text
        mapView.addView(pane, new FrameLayout.LayoutParams(
                (int) (screen.widthPixels * (landscape ? landscapeWidth : portraitWidth)),
                (int) (screen.heightPixels * (landscape ? landscapeHeight : portraitHeight)),
                landscape ? Gravity.END : Gravity.BOTTOM));
        this.listener = listener;
        DropDownManager.getInstance().opened(this);
        return pane;
    }

    /** A hidden drop-down gives its Fragment up until shown again (as the host's one pane does): it may be reused. */
    void hide() {
        if (fragment != null) {
            fragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        pane.setVisibility(View.GONE);
        listener.onDropDownVisible(false);
    }

    void reveal() {
        if (fragment != null) {
            fragmentManager().beginTransaction().add(pane.getId(), fragment).commitNow();
        }
        pane.setVisibility(View.VISIBLE);
        listener.onDropDownVisible(true);
    }

    void closeDropDown() {
        if (pane == null) {
            return;
        }
        boolean wasVisible = isVisible();
        FrameLayout closed = pane;
        Fragment closedFragment = fragment;
        DropDown.OnStateListener closedListener = listener;
        pane = null;
        fragment = null;
        listener = null;
        if (closedFragment != null && wasVisible) {
            fragmentManager().beginTransaction().remove(closedFragment).commitNow();
        }
        closed.removeAllViews();
        mapView.removeView(closed);
        if (wasVisible) {
            closedListener.onDropDownVisible(false);
        }
        closedListener.onDropDownClose();
        DropDownManager.getInstance().closed(this);
    }

    private FragmentManager fragmentManager() {
        return ((FragmentActivity) mapView.getContext()).getSupportFragmentManager();
    }
}
