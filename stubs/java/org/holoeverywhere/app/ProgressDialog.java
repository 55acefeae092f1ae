/*
 * Stand-in for the HoloEverywhere library's org.holoeverywhere.app.ProgressDialog: the platform
 * progress dialog under the holo name.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
