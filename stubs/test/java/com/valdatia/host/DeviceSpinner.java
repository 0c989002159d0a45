package com.valdatia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (not app code): a spinner that selects as a device does. Robolectric's own shadow
 * calls the item-selected listener on every setSelection, even for the position already selected;
 * a device does not, and LoginActivity's listener selects its own position again.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView {
    @RealObject AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
