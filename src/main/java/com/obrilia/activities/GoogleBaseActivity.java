/*
 * Base for activities that hold a Google API client for Plus sign-in and an analytics session. The
 * client is built in onCreate, connected in onStart and disconnected in onStop, and it reconnects
 * when its connection is suspended. The analytics session starts and ends in the same onStart and
 * onStop pair. Subclasses supply initViews, bindListeners and setupActionBar; this class never
 * calls them, so the subclasses shown call them from their own onCreate.
 */
package com.obrilia.activities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.obrilia.R;

/**
 * Base activity class.
 */
public abstract class GoogleBaseActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate, so it is null until super.onCreate has run. Subclasses and their
     * listeners use it, for example when signing out.
     */
    protected GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(Plus.API, null);
        builder.addScope(Plus.SCOPE_PLUS_LOGIN);
        googleApiClient = builder.build();
    }

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected abstract void setupActionBar();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA window format once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    protected Context getActivityContext() {
        return this;
    }

    /**
     * Google sign in
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible; onStop undoes this.
        googleApiClient.connect();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    /**
     * Google sign in
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Only a connected client is disconnected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        FlurryAgent.onEndSession(this);
    }

    /**
     * Google sign in
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * Google sign in
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately when the connection is suspended, whatever the cause code.
        googleApiClient.connect();
    }

    /**
     * Google sign in
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
