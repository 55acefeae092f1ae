/*
 * Stand-in for the HoloEverywhere library's org.holoeverywhere.app.Activity: a support-v4
 * FragmentActivity whose getLayoutInflater() gives the holo LayoutInflater and which reports
 * content changes through onSupportContentChanged().
 */
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;

import org.holoeverywhere.LayoutInflater;

public class Activity extends FragmentActivity {

    private LayoutInflater mLayoutInflater;

    @Override
    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(this);
        }
        return mLayoutInflater;
    }

    /**
     * The window calls this after setContentView / addContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onSupportContentChanged();
    }

    /**
     * Called each time the content view changes; the views of the new content can be looked up here.
     */
    public void onSupportContentChanged() {
    }
}
