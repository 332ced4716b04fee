/*
 * Robolectric tests that start the home screen with no signed-in user, pick entries from its
 * navigation drawer by their label text, and check which screen each entry starts and what that
 * screen shows. openFromDrawer finds the drawer row whose text matches a string resource, clicks
 * it, asserts the target class of the intent the home screen started, and returns that intent.
 * start then builds the target activity through setup() and calls Host.settle before the test
 * inspects it. The about test follows the chain from the about screen to the privacy page and
 * leaves through the home button.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.activities.AboutActivity;
import com.obrilia.activities.DebugActivity;
import com.obrilia.activities.FaqActivity;
import com.obrilia.activities.FeedbackActivity;
import com.obrilia.activities.MainActivity;
import com.obrilia.activities.PrivacyActivity;
import com.obrilia.activities.SettingsActivity;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The drawer's entries, and the about, privacy, FAQ and debug screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Application object Robolectric provides for each test, used to resolve strings, assets and
     * the drawer labels.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /**
     * Runs before each test: Host.setUp first, then a Parse logout so no signed-in user carries
     * into the home screen, then MainActivity is built from an explicit intent.
     */
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ParseUser.logOut();
        // setup() drives the activity through create, start and resume; main is the activity
        // openFromDrawer reads the drawer from.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Host.settle();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        Intent toAbout = openFromDrawer(R.string.drawer_menu_item_about, AboutActivity.class);
        AboutActivity about = start(AboutActivity.class, toAbout);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // Each open picks one of the four backgrounds at random; 60 opens show all four.
        Set<Integer> backgrounds = new HashSet<>();
        // If each of the four backgrounds were equally likely, one given background would be
        // missed in all 60 opens with chance 0.75^60, about 3 in 100 million, so the assertion
        // below is not expected to fail by chance.
        for (int i = 0; i < 60; i++) {
            // A new activity is built for each pass so the background is picked again, and only
            // create() is run, so the test relies on the background being set during creation.
            ImageView background = Robolectric.buildActivity(AboutActivity.class, toAbout).create().get().findViewById(R.id.about_background);
            // getCreatedFromResId gives the drawable resource id the image was loaded from, so the
            // set collects resource ids that can be compared with R.drawable values.
            backgrounds.add(shadowOf(background.getDrawable()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.background_splash_1, R.drawable.background_splash_2,
                R.drawable.background_splash_3, R.drawable.background_splash_4)), backgrounds);

        about.findViewById(R.id.about_privacy).performClick();
        // getNextStartedActivity returns the oldest intent the activity started and not yet read,
        // so this is the intent the privacy click produced.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity privacy = start(PrivacyActivity.class, intent);
        assertEquals(app.getString(R.string.title_privacy), privacy.getActionBar().getTitle().toString());
        String url = shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        try (InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
        // A click on the action bar's home item must finish the privacy screen.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void drawerOpensFaqDebugSettingsAndFeedback() throws Exception {
        FaqActivity faq = start(FaqActivity.class, openFromDrawer(R.string.drawer_menu_item_faq, FaqActivity.class));
        assertEquals(app.getString(R.string.title_faq), faq.getActionBar().getTitle().toString());
        // Only the file name is checked for the FAQ, so the scheme and host of the URL are left
        // open.
        String url = shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/mobile_faq.html"));

        DebugActivity debug = start(DebugActivity.class, openFromDrawer(R.string.drawer_menu_item_debug, DebugActivity.class));
        assertEquals(app.getString(R.string.title_debug), debug.getActionBar().getTitle().toString());
        shadowOf(debug).clickMenuItem(android.R.id.home);
        assertTrue(debug.isFinishing());

        // Settings and feedback are checked only for the class their drawer entry targets; their
        // activities are not started here.
        openFromDrawer(R.string.drawer_menu_item_settings, SettingsActivity.class);
        openFromDrawer(R.string.drawer_menu_item_feedback, FeedbackActivity.class);
    }

    /**
     * Builds each adapter row fresh and casts it to TextView, so every drawer row must be a
     * TextView. When no row's text equals the label, the AssertionError names it, so a missing or
     * renamed entry fails the test with the label text.
     */
    private Intent openFromDrawer(int label, Class<? extends Activity> screen) {
        ListView drawer = main.findViewById(R.id.videolist_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (app.getString(label).equals(((TextView) row).getText().toString())) {
                // performItemClick passes the row, position and id to the list's click listener as
                // a tap would.
                drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("no drawer item " + app.getString(label));
    }

    /**
     * Static, because it uses no state of the test instance; both tests go through it so every
     * started screen is settled before it is read.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle();
        return activity;
    }
}
