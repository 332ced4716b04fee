/*
 * Publishes a Versions row for android in the Parse backend, then starts the home screen with no
 * user signed in and checks its update offer. A versionCode of 2 brings a dialog whose positive
 * button opens the market listing and records today's day of month in PrefUpdateDayCheck. A second
 * start on the same day shows no dialog. With the day cleared, a versionCode of 1 offers nothing
 * but still records the day. The same ParseObject is saved every time, so publish keeps changing
 * one row, which tearDown deletes.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obrilia.activities.MainActivity;
import com.obrilia.utils.PrefsUtils;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The daily check for a newer version of the app in the backend. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One row is shared by all publish calls, so the second save overwrites versionCode instead of
     * adding a second Versions row.
     */
    private final ParseObject version = new ParseObject("Versions");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Each test starts with no current user.
        ParseUser.logOut();
    }

    @After
    public void tearDown() throws Exception {
        // The backend outlives the test: other tests' home screens must not be offered an update.
        version.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
    }

    @Test
    public void newerVersionOffersTheStoreListingOnceADay() throws Exception {
        // With 2 published the dialog appears. With 1 published further down it does not, so the
        // installed build falls between them.
        publish(2);
        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.obrilia"), store.getData());
        // Only the day of the month (1 to 31) is compared, read with 0 as the default so a missing
        // write fails.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), PrefsUtils.getPrefs(app).getInt("PrefUpdateDayCheck", 0));

        // Checked already today: no second offer.
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The installed version is not older: nothing to offer.
        PrefsUtils.removePref(app, "PrefUpdateDayCheck");
        publish(1);
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The day is recorded even when no update is offered.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), PrefsUtils.getPrefs(app).getInt("PrefUpdateDayCheck", 0));
    }

    /**
     * Writes platform and versionCode on the shared row and waits with Host.settle, so the next
     * startMain sees the new value.
     */
    private void publish(int versionCode) throws InterruptedException {
        version.put("platform", "android");
        version.put("versionCode", versionCode);
        version.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
    }

    private MainActivity startMain() throws InterruptedException {
        // setup() takes the home screen to resumed. Host.settle then lets its backend query answer
        // before the caller looks for a dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Host.settle();
        return main;
    }
}
