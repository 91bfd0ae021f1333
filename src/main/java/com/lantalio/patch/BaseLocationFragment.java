/*
 * Fragment base that creates a QunarLocationFacade on the host activity in onCreate. It starts the
 * facade in onStart after the superclass call and stops it in onStop before the superclass call;
 * onReceiveLocation is an empty hook for subclasses.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import qunar.sdk.location.QLocation;
import qunar.sdk.location.QunarLocationFacade;
import qunar.sdk.location.QunarLocationListener;

/**
 * Fragment version of BaseLocationActivity: fixes arrive in onReceiveLocation while the fragment
 * is started.
 */
public abstract class BaseLocationFragment extends Fragment implements QunarLocationListener {
    protected QunarLocationFacade locationFacade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() gives the host activity
        // here.
        locationFacade = new QunarLocationFacade(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        locationFacade.startLoc();
    }

    @Override
    public void onStop() {
        locationFacade.stopLoc();
        super.onStop();
    }

    @Override
    public FragmentActivity getContext() {
        return getActivity();
    }

    @Override
    public void onReceiveLocation(QLocation location) {
    }
}
