/*
 * Stores itself in a static field when the process starts, builds the shared directory set and
 * sign-in helper, then initialises Parse, its Facebook utilities and the default push callback.
 * The static getters read through that instance, so they work only after onCreate has run.
 */
package com.obrilia.application;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.PushService;
import com.obrilia.R;
import com.obrilia.activities.PushActivity;

import java.io.File;

/**
 * Base application class for common application initialisations
 */
public class CoachApplication extends Application {

    private static CoachApplication instance;

    private AppDirectories directories;
    private SignInHelper signIn;

    @Override
    public void onCreate() {
        // Assigned first so the static accessors can reach this instance; any accessor called
        // before this point would throw a NullPointerException.
        instance = this;

        directories = new AppDirectories(this);
        signIn = new SignInHelper();

        // Initialise Parse.com
        Parse.initialize(this, getString(R.string.parse_app_key), getString(R.string.parse_client_key));
        ParseFacebookUtils.initialize("YOUR_FACEBOOK_APP_ID");
        PushService.setDefaultPushCallback(this, PushActivity.class);
    }

    // STATIC METHODS //

    public static AppDirectories getDirectories() {
        return instance.directories;
    }

    public static SignInHelper getSignInHelper() {
        return instance.signIn;
    }

    public static boolean isDebug() {
        return instance.getResources().getBoolean(R.bool.debug);
    }

    public static boolean isSyncEnabled() {
        return instance.getResources().getBoolean(R.bool.sync_enabled);
    }

    public static File getThumbnailFile(long id) {
        // Thumbnails are named by id, so id 42 gives thumbnails/42.png.
        return new File(CoachApplication.getDirectories().thumbnailsDir.getAbsolutePath() + "/" + id + ".png");
    }

}
