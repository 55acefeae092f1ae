/*
 * Stand-in for the HoloEverywhere library's org.holoeverywhere.LayoutInflater (the served build has
 * no date picker and none of its resources). A plain platform inflater with the short
 * inflate(int) form; framework tags without a package are looked up the way the phone inflater
 * does, custom views by their full class name.
 */
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] sClassPrefixList = {
            "android.widget.", "android.webkit.", "android.app."
    };

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    /**
     * Copies the context's own inflater, so factories set on it (the activity's, which handles
     * fragment tags) stay in use.
     */
    public static LayoutInflater from(Context context) {
        return new LayoutInflater(android.view.LayoutInflater.from(context), context);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : sClassPrefixList) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // android.view.
        return super.onCreateView(name, attrs);
    }
}
