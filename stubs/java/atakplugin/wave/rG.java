// Stand-in for a device vendor's API: Kyocera's MDM policy manager (obfuscated as rG), which has no public jar.
package atakplugin.wave;

import android.content.ComponentName;

/**
 * Kyocera's device-management policy manager, as PTTButtonReceiverKyocera calls it: {@link #C} asks the device to
 * send its PTT key broadcasts (action) to the given package, for the given device admin. Off Kyocera devices it
 * does nothing.
 */
public class rG {

    public void C(ComponentName deviceAdminComponent, String packageName, String action) {
    }
}
