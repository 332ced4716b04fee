/*
 * Decides at launch whether to go straight to MainActivity, and otherwise shows the sign-in
 * screen. It goes straight there when sign-in was skipped within the last 30 days, when the user
 * is signed in with sync on, or when the app is initialised with sync off. Google sign-in runs
 * through the inherited googleApiClient: a stored ConnectionResult is resolved when the user asks,
 * the resolution result reconnects the client, and onConnected hands the client to
 * GoogleSignIn.checkAccount. The onGoogle SignInView callbacks then log in, sign up or report
 * errors. The busy flag, shared by these steps, blocks the back key, while signInRequested and
 * resolvingGoogle decide when a failed connection may start a resolution.
 */
package com.obrilia.activities;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.backend.GoogleSignIn;
import com.obrilia.backend.SignInView;
import com.obrilia.utils.NetworkUtils;
import com.obrilia.utils.PrefsUtils;

import java.util.Random;

public class SigninActivity extends GoogleBaseActivity implements ConnectionCallbacks, OnConnectionFailedListener,
        SignInView {

    private Button googleButton;
    private Button skipButton;
    private ImageView logoView;
    private ProgressBar progressBar;
    TextView progressMessage;

    // Handler used to delay showing the signin options
    private Handler handler = new Handler();

    // Flag to block all interaction
    boolean busy = false;
    
    // Google signin helper
    private GoogleSignIn signinHelper; 
    /**
     * Last failure stored by onConnectionFailed; resolveConnectionFailure reads it, so
     * startGoogleSignIn relies on a failure having been stored before the Google button is used.
     */
    private ConnectionResult connectionResult;
    /**
     * Set when the user asks for Google sign-in while disconnected, so the next onConnectionFailed
     * starts a resolution at once; cleared on connect or when the user declines the resolution.
     */
    private boolean signInRequested;
    /**
     * True while a resolution screen is open; onConnectionFailed ignores results during that time,
     * so the pending result is not replaced.
     */
    private boolean resolvingGoogle;

    /**
     * Timeout for showing signin options
     */
    private Runnable showSigninRunnable = new SigninRunnable(this);
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(getApplicationContext());
        
        // Check if signin skipped for less than 30 days
        if (getIntent() != null && getIntent().getBooleanExtra("ExtraCheckSkip", true)) {
            // Zero when sign-in was never skipped, which makes the day count far above 30 and lets
            // the sign-in screen show.
            long lastSkip = PrefsUtils.getPrefs(this).getLong("PrefSigninSkipTime", 0L);
            // Whole days since the skip, truncated: a skip 29.9 days ago gives 29 and still
            // forwards, while at 30.0 days it gives 30 and the screen shows. The check runs unless
            // the launching intent sets ExtraCheckSkip to false.
            int days = (int) ((System.currentTimeMillis() - lastSkip) / AlarmManager.INTERVAL_DAY);
            if (days < 30) {
                // Signin skipped recently, forward to MainActivity
                finish();
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(main);
                // Returning before setContentView means views, listeners and signinHelper are
                // never created on this path.
                return;
            }
        }
        
        // Check if user is already logged in
        if ((SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) || 
                (!CoachApplication.isSyncEnabled() && PrefsUtils.getPrefs(this).getBoolean("PrefInitialised", false))) {
            
            // User authenticated OR user not authenticated but already initialised
            finish();
            Intent main = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(main);
            // Zero animations suppress the transition, matching FLAG_ACTIVITY_NO_ANIMATION on the
            // skip path above.
            overridePendingTransition(0,0);
            return;
        }
        
        setContentView(R.layout.activity_signin);
                
        setupActionBar();
        initViews();
        bindListeners();
        setRandomBackground();
        
        // Show login options after a delay (if not initialised yet)
        if (!PrefsUtils.getPrefs(this).getBoolean("PrefInitialised", false)) {
            // Before initialisation the options appear only after 3000 ms; onPause and onDestroy
            // remove the runnable so it cannot fire once the activity leaves the foreground.
            handler.postDelayed(showSigninRunnable, 3000L);
        }
        else {
            showSigninOptions();
        }

        // Created only when the sign-in screen is shown; onConnected and the callbacks below
        // depend on it.
        signinHelper = new GoogleSignIn(this);
        
        // Submit analytics
        FlurryAgent.logEvent("SigninActivity");
    }

    private void openMainActivity() {
        Intent main  = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(main);
        finish();
    }

    /**
     * Shows signin options
     */
    final void showSigninOptions() {     
        // Show signin button only if Google Play Services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            // Without Play Services only the skip option is offered.
            googleButton.setVisibility(View.GONE);
        }
        else {
            googleButton.setVisibility(View.VISIBLE);
        }
        logoView.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        
        // Hides the loading state that startLoading shows.
        progressBar.setVisibility(View.GONE);
        progressMessage.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // Cannot back out while busy or before initialisation
        if (busy || !PrefsUtils.getPrefs(this).getBoolean("PrefInitialised", false)) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showSigninRunnable);
        googleButton = null;
        skipButton = null; 
        logoView = null;
        progressMessage = null;
        super.onDestroy(); 
    }
    
    @Override 
    protected void onPause() {
        handler.removeCallbacks(showSigninRunnable);
        super.onPause();
    }

    /**
     * Shows the progress and starts the initialisation task
     */
    final void startLoading() {
        // Sets busy so the back key is ignored while InitialiseDataTask runs.
        busy = true;
        progressMessage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        new InitialiseDataTask(this, this.getApplicationContext()).execute(new Void[0]);
    }
    
    private void setRandomBackground() {
        ImageView background = (ImageView) findViewById(R.id.signin_background);
        // nextInt(3) returns 0, 1 or 2, so random+1 selects among cases 1 to 3; for example 1
        // gives background_splash_2.
        int random = new Random().nextInt(3);
        switch (random+1) {
        case 1: 
            background.setImageResource(R.drawable.background_splash_1);
            break;
        case 2: 
            background.setImageResource(R.drawable.background_splash_2);
            break;
        case 3: 
            background.setImageResource(R.drawable.background_splash_3);
            break;            
        case 4:
            background.setImageResource(R.drawable.background_splash_1);
            break;
        }
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.signin_progress);
        progressMessage = (TextView) findViewById(R.id.signin_progress_message);
        skipButton = (Button) findViewById(R.id.signin_skip_button);
        googleButton = (Button) findViewById(R.id.signin_button_google);
        logoView = (ImageView) findViewById(R.id.signin_logo);
    }

    @Override
    protected void bindListeners() {
        googleButton.setOnClickListener(new SigninFirstClickListener(this));
        skipButton.setOnClickListener(new SigninSecondClickListener(this));
    }

    @Override
    protected void setupActionBar() {
    }

    /**************************************************
     * 
     * Google signIn
     * 
     **************************************************/

    final void startGoogleSignIn() {            
        // Offline, the user only gets a toast and busy is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        
        busy = true;
        
        // An already connected client skips the account check: the user is marked with signed-in
        // type 1 and sent on.
        if (googleApiClient.isConnected()) {
            // Already connected
            CoachApplication.getSignInHelper().setSignedInType(this, 1);
            Intent main  = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(main);
            finish();
        }
        else if (!googleApiClient.isConnecting()) {
            // Marks the request so that a failure reported later to onConnectionFailed is resolved
            // right away.
            signInRequested = true;
            resolveConnectionFailure();
        }
    }
    
    /**
     * Skip sign-in
     */
    final void skipSignIn() {

        // Save time of the skip
        PrefsUtils.putLong(this, "PrefSigninSkipTime", System.currentTimeMillis());
        
        // Forward to MainActivity
        Intent main = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(main);
        finish();
    }
    
    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveConnectionFailure() {
        // Without a resolution the method returns without setting busy or opening any screen.
        if (!connectionResult.hasResolution()) {
            return;
        }
        busy = true;
        try {
            resolvingGoogle = true;
            // Request code 0 routes the outcome to the matching branch of onActivityResult, which
            // clears resolvingGoogle and reconnects.
            connectionResult.startResolutionForResult(this, 0);
        } catch (IntentSender.SendIntentException e) {
            // There was an error with the resolution intent. Try again.
            resolvingGoogle = false;
            // If the resolution intent cannot be sent, the flag is cleared and the client
            // reconnects, so a fresh failure can be stored and resolved again.
            googleApiClient.connect();
        }
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Cleared so later failures are only stored, not resolved automatically.
        signInRequested = false;
        signinHelper.checkAccount(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
        // Reconnects at once after any suspension.
        googleApiClient.connect();
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        // Every failure clears busy, so the back key works again.
        busy = false;
        // Save the result and resolve the connection failure upon a user click.
        if (!resolvingGoogle) {
            connectionResult = result;
            if (signInRequested) {
                resolveConnectionFailure();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Request code 1 shows the progress bar and goes straight to MainActivity.
        if (requestCode == 1) {
            progressBar.setVisibility(View.VISIBLE);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else if (requestCode == 0) {
            // A declined resolution clears signInRequested, so the reconnect below only stores its
            // failure instead of reopening the resolution screen.
            if (responseCode != RESULT_OK) {
                // If the error resolution was not successful we should not resolve further errors.
                signInRequested = false;
            }
            else {
                // On success the buttons hide and progress shows while the client reconnects.
                googleButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            resolvingGoogle = false;
            // Reconnects only when no attempt is already running.
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
        else {
            // Any other request code is passed to ParseFacebookUtils.finishAuthentication.
            ParseFacebookUtils.finishAuthentication(requestCode, responseCode, intent);
        }
    }
    
    @Override
    public void onGoogleConnectUserFound() {       
        Log.e("debug", "Google sign-in: onGoogleConnectUserFound");
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Connecting user found, start connection
            String email = Plus.AccountApi.getAccountName(googleApiClient);
            // The Plus account name is passed as both arguments of logIn.
            signinHelper.logIn(email, email);
        }
        else {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
            SignInHelper.disconnect(googleApiClient);
        }
    }

    @Override
    public void onGoogleConnectUserNotFound() {       
        Log.e("debug", "Google sign-in: onGoogleConnectUserNotFound");
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // No user with this e-mail, trying to sign up
            signinHelper.signUp(googleApiClient);            
        }
        else {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
            SignInHelper.disconnect(googleApiClient);
            busy = false;
        }
    }
    
    @Override
    public void onGoogleConnectError(ParseException e) {       
        Log.e("debug", "Google sign-in: onGoogleConnectError");
        // The error callbacks share one pattern: a toast, a disconnect of the client, and busy
        // cleared so the user can retry or leave.
        Toast.makeText(this, R.string.signin_error_google_connect, Toast.LENGTH_LONG).show();   
        SignInHelper.disconnect(googleApiClient);
        busy = false;
    }
    
    @Override
    public void onGoogleSignupSuccess() {
        Log.e("debug", "Google sign-in: onGoogleSignupSuccess");
        Log.e("debug", "Google sign-in: onGoogleSignupSuccess; User = " + ParseUser.getCurrentUser());
        // Records signed-in type 1, as the other success paths do, before opening MainActivity.
        CoachApplication.getSignInHelper().setSignedInType(this, 1);

        openMainActivity();
    }
    
    @Override
    public void onGoogleSignupError(ParseException e) {        
        Log.e("debug", "Google sign-in: onGoogleSignupError");
        Toast.makeText(this, R.string.signin_error_google_connect, Toast.LENGTH_LONG).show();   
        SignInHelper.disconnect(googleApiClient);
        busy = false;
    }

    @Override
    public void onGoogleConnectUserFoundNotGoogle() {
        Log.e("debug", "Google sign-in: onGoogleConnectUserFoundNotGoogle");
        // Only disconnects: no toast, busy unchanged, and the screen stays as it is.
        SignInHelper.disconnect(googleApiClient);
    }

    @Override
    public void onGoogleSigninSuccess() {
        Log.e("debug", "Google sign-in: onGoogleSigninSuccess");
        CoachApplication.getSignInHelper().setSignedInType(this, 1);

        Toast.makeText(this, R.string.auth_signedin, Toast.LENGTH_LONG).show();
        // Send to the main activity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onGoogleSigninError(ParseException e) {
        Log.e("debug", "Google sign-in: onGoogleSigninError");
        Toast.makeText(this, R.string.signin_error_google_connect, Toast.LENGTH_LONG).show();   
        SignInHelper.disconnect(googleApiClient);
        busy = false;
    }

    @Override
    public void onGoogleUserDisabled() {
        // Signs the user out and restores the sign-in options.
        SignInHelper.signOut(this, googleApiClient);
        Toast.makeText(this, R.string.user_account_disabled, Toast.LENGTH_LONG).show();
        showSigninOptions();
    }    
}
