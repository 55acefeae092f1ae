/*
 * Stand-in for the HoloEverywhere library's org.holoeverywhere.widget.LinearLayout: the platform
 * LinearLayout under the holo name.
 */
package org.holoeverywhere.widget;

import android.content.Context;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }
}
