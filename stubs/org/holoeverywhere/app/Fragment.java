// Stand-in for HoloEverywhere 2.x's Fragment, which is not served: only the members this app calls.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    /**
     * Hands on to the overload that takes the HoloEverywhere inflater.
     */
    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater.getContext()), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Object getSystemService(String name) {
        return getActivity().getSystemService(name);
    }
}
