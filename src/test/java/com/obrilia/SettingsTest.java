/*
 * Drives the settings screen under Robolectric against the Parse backend, with a freshly signed-up
 * user in place before every test. One test changes three spinners and the analysis colour, checks
 * that each choice lands in the preferences, and checks that a new screen selects the choices
 * again. The other test saves two Videos rows for the user, starts the home screen, and checks
 * that it writes their total size in whole megabytes to a preference that the settings screen then
 * shows. Rows saved through cloudVideo are collected in cloudVideos and deleted after each test,
 * and the user is logged out only after that.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrilia.activities.MainActivity;
import com.obrilia.activities.SettingsActivity;
import com.obrilia.utils.PrefsUtils;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The settings screen, and the cloud space used that the home screen checks for it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Bytes in a megabyte, 1048576. The sizes below are built from it so the expected total can be
     * read in megabytes.
     */
    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every Videos row a test saves. tearDown deletes each one, so the next test's home screen
     * does not count them.
     */
    private final List<ParseObject> cloudVideos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Signed in, as the online settings need.
        ParseUser user = new ParseUser();
        // A random address gives each run a username no earlier run has used. The same string
        // serves as username, password and email.
        String email = "settings-" + UUID.randomUUID() + "@example.com";
        user.setUsername(email);
        user.setPassword(email);
        user.setEmail(email);
        user.put("firstName", "Ann");
        // SignInTest shows the home screen signing out a user whose enabled flag is false, so it
        // is set true here.
        user.put("enabled", true);
        // The callback ignores the error, so setUp never fails inside it. Host.settle follows
        // before any test reads the current user.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
    }

    @After
    public void tearDown() throws Exception {
        // All deletions are started in the loop, with a single Host.settle after them and before
        // logOut drops the user they belong to.
        for (ParseObject video : cloudVideos) {
            video.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                }
            });
        }
        Host.settle();
        ParseUser.logOut();
    }

    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        // setup() runs the screen through create, start and resume. Host.settle follows because
        // the online part depends on the signed-in user.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup();
        SettingsActivity settings = controller.get();
        Host.settle();
        Spinner length = settings.findViewById(R.id.settings_length);
        Spinner delay = settings.findViewById(R.id.settings_delay);
        Spinner wifi = settings.findViewById(R.id.settings_online_wifi);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_online_container).getVisibility());
        // Position 1 is the length spinner's selection before any preference is stored.
        assertEquals(1, length.getSelectedItemPosition());

        // Positions are stored as they are. Position 3 here must read back as PrefMaxRecordLength
        // 3, and likewise 2 and 1 for the next two spinners.
        length.setSelection(3);
        delay.setSelection(2);
        wifi.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so it is run for 100 ms
        // before the preferences are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, PrefsUtils.getPrefs(app).getInt("PrefMaxRecordLength", -1));
        assertEquals(2, PrefsUtils.getPrefs(app).getInt("PrefDelayLength", -1));
        // A default of -1 makes a preference that was never written fail the check instead of
        // matching a stored 0.
        assertEquals(1, PrefsUtils.getPrefs(app).getInt("PrefWifi", -1));
        // Uploading on mobile data first warns of the charges.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.data_charges_notice), shadowOf(notice).getMessage().toString());

        // The analysis background steps through the colours, starting after the default.
        View colour = settings.findViewById(R.id.settings_analysis_colour);
        // Each click writes the new colour at once; no looper run is needed between the clicks and
        // the reads.
        colour.performClick();
        assertEquals(Color.parseColor("#000000"), PrefsUtils.getPrefs(app).getInt("PrefAnalysisBackground", 0));
        colour.performClick();
        assertEquals(Color.parseColor("#FFFFFF"), PrefsUtils.getPrefs(app).getInt("PrefAnalysisBackground", 0));

        // The saved toast appears only on teardown. It is run as pause, stop and destroy, in the
        // order the system uses.
        controller.pause().stop().destroy();
        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());

        // A new activity instance must select 3, 2 and 1 from the stored values rather than its
        // defaults.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        Host.settle();
        assertEquals(3, ((Spinner) again.findViewById(R.id.settings_length)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.settings_delay)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.settings_online_wifi)).getSelectedItemPosition());
    }

    @Test
    public void homeScreenStoresTheCloudSpaceUsedForTheSettings() throws Exception {
        // 3 MB plus 2.5 MB is 5.5 MB. The assertion below expects 5, so the home screen stores
        // whole megabytes with the fraction dropped.
        cloudVideo(3 * MB);
        cloudVideo(2 * MB + MB / 2);
        // Only starting the home screen writes PrefSpaceUsed. The settings screen reads the stored
        // value rather than counting the rows itself.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        Host.settle();
        assertEquals(5, PrefsUtils.getPrefs(app).getInt("PrefSpaceUsed", -1));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        Host.settle();
        String label = ((TextView) settings.findViewById(R.id.settings_online_space_available_label)).getText().toString();
        // The label is passed as the failure message, so a mismatch shows what was displayed. Only
        // the 5MB part is checked.
        assertTrue(label, label.contains("5MB"));
    }

    /** A video of this user uploaded to the cloud. */
    private void cloudVideo(long size) throws InterruptedException {
        // The row is linked to the current user and holds its size in bytes. A random amazonUrl
        // keeps each row's path unique.
        ParseObject video = new ParseObject("Videos");
        video.put("user", ParseUser.getCurrentUser());
        video.put("size", size);
        video.put("amazonUrl", "videos/" + UUID.randomUUID() + ".mp4");
        video.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
        // The row is added only after its save has settled, so tearDown deletes a saved object.
        cloudVideos.add(video);
    }
}
