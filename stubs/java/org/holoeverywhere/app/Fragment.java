/*
 * Stand-in for the HoloEverywhere library's org.holoeverywhere.app.Fragment: a support-v4 Fragment
 * that hands the holo LayoutInflater to onCreateView and builds fragments by class.
 */
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/**
 * A support-v4 fragment whose platform onCreateView hands subclasses a holo inflater: the one
 * passed in if it already is one, else the activity's. instantiate builds a fragment by class and
 * attaches any arguments.
 */
public class Fragment extends android.support.v4.app.Fragment {

    public static <T extends Fragment> T instantiate(Class<T> clazz, Bundle args) {
        try {
            T fragment = clazz.newInstance();
            if (args != null) {
                args.setClassLoader(clazz.getClassLoader());
                fragment.setArguments(args);
            }
            return fragment;
        } catch (java.lang.InstantiationException e) {
            throw new InstantiationException("Unable to instantiate fragment " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new InstantiationException("Unable to instantiate fragment " + clazz.getName(), e);
        }
    }

    public LayoutInflater getLayoutInflater() {
        android.app.Activity activity = getActivity();
        if (activity instanceof Activity) {
            return ((Activity) activity).getLayoutInflater();
        }
        return LayoutInflater.from(activity);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LayoutInflater holoInflater = inflater instanceof LayoutInflater
                ? (LayoutInflater) inflater : getLayoutInflater();
        return onCreateView(holoInflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
