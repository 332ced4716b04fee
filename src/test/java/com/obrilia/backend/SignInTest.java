/*
 * Runs the Google sign-in paths of SigninActivity and the signed-in state of MainActivity against
 * the Parse backend. Each test chooses the Google account and display name through the system
 * properties google.account and google.name. GoogleApiClient.setAccountCleared decides whether a
 * device account is already chosen. backendUser signs up a Parse account first when a test needs
 * one to exist, then logs out. Outcomes are read from the current Parse user, the stored sign-in
 * type, toasts, started intents and ParseCloud log lines for welcome e-mails. Each test starts and
 * ends logged out, with the properties cleared.
 */
package com.obrilia.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.obrilia.Host;
import com.obrilia.R;
import com.obrilia.activities.GoogleBaseActivity;
import com.obrilia.activities.MainActivity;
import com.obrilia.activities.SigninActivity;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.utils.PrefsUtils;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.UUID;

/** Google sign-in with the stand-in account, sign-out, disabled accounts and the sign-in branches. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own address and never finds
     * an account made by another test.
     */
    private final String account = "coach-" + UUID.randomUUID() + "@example.com";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ParseUser.logOut();
        System.setProperty("google.account", account);
        System.setProperty("google.name", "Ann Coach");
        // false means an account is already chosen, so opening the sign-in screen connects with it
        // without a click. Tests that want the picker set it to true.
        GoogleApiClient.setAccountCleared(false);
        // The videos were imported on an earlier start.
        PrefsUtils.putBoolean(app, "PrefInitialised", true);
    }

    @After
    public void tearDown() {
        ParseUser.logOut();
        System.clearProperty("google.account");
        System.clearProperty("google.name");
        // Reset here as well as in setUp, so a test that cleared the account does not leave it
        // cleared.
        GoogleApiClient.setAccountCleared(false);
    }

    @Test
    public void googleSignInSignsUpAndSignOutForgetsTheAccount() throws Exception {
        // No account chosen on this device yet: the Google button opens the account picker.
        GoogleApiClient.setAccountCleared(true);
        SigninActivity signin = startSignin();
        signin.findViewById(R.id.signin_button_google).performClick();
        IntentForResult picker = shadowOf(signin).getNextStartedActivityForResult();
        // The account picker is started with request code 0.
        assertEquals(0, picker.requestCode);
        // The picker's answer carries the chosen name under KEY_ACCOUNT_NAME, as AccountManager
        // returns it.
        shadowOf(signin).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        Host.settle();

        // No backend account yet: one is signed up from the Google profile.
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(account, user.getString("email"));
        assertEquals(account, user.getString("googleEmail"));
        // The display name Ann Coach is split at the space into first name Ann and last name
        // Coach.
        assertEquals("Ann", user.getString("firstName"));
        assertEquals("Coach", user.getString("lastName"));
        assertTrue(user.getBoolean("signup_google"));
        assertTrue(user.getBoolean("enabled"));
        // Exactly one welcome e-mail for this account, counted from log lines.
        assertEquals(1, welcomeEmails());
        // Google sign-in stores type 1. After sign-out the type reads -1.
        assertEquals(1, SignInHelper.getSignedInType(app));
        assertTrue(signin.isFinishing());

        // The home screen is built from the intent the sign-in screen started.
        MainActivity main = startMain(shadowOf(signin).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertEquals("Ann Coach", ((TextView) main.findViewById(R.id.videolist_drawer_signedin_name)).getText().toString());
        assertEquals(account, ((TextView) main.findViewById(R.id.videolist_drawer_signedin_email)).getText().toString());

        clickDrawerItem(main, R.string.drawer_menu_item_signout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.signout_sure), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(ParseUser.getCurrentUser());
        assertEquals(-1, SignInHelper.getSignedInType(app));
        assertTrue(main.isFinishing());
        Intent back = shadowOf(main).getNextStartedActivity();
        // ExtraCheckSkip is read with true as the default, so the check fails if the extra is
        // missing as well as if it is true.
        assertFalse(back.getBooleanExtra("ExtraCheckSkip", true));

        // The Google account is forgotten: the sign-in screen does not sign in again by itself.
        SigninActivity again = startSignin(back);
        assertFalse(again.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(View.VISIBLE, again.findViewById(R.id.signin_button_google).getVisibility());
    }

    @Test
    public void drawerHidesTheNameOrEmailAnAccountLacks() throws Exception {
        // A Google profile without a display name signs up without first and last names.
        System.setProperty("google.name", "");
        // With an account set and not cleared, starting the screen signs up with no click.
        SigninActivity signin = startSignin();
        assertNull(ParseUser.getCurrentUser().getString("firstName"));
        MainActivity main = startMain(shadowOf(signin).getNextStartedActivity());
        assertEquals(View.GONE, main.findViewById(R.id.videolist_drawer_signedin_name).getVisibility());
        assertEquals(account, ((TextView) main.findViewById(R.id.videolist_drawer_signedin_email)).getText().toString());

        // Names left blank and no email: both rows are hidden.
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        // Only the username is set, with no email, so the email row has nothing to show.
        user.setUsername("blank-" + account);
        user.setPassword("secret");
        // Empty strings, like the missing names above, hide the name row.
        user.put("firstName", "");
        user.put("lastName", "");
        user.put("enabled", true);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
        main = startMain(new Intent(app, MainActivity.class));
        // The signed-in block stays visible even with both of its rows hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.videolist_drawer_signedin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.videolist_drawer_signedin_name).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.videolist_drawer_signedin_email).getVisibility());
    }

    @Test
    public void disabledAccountIsSignedOutWhenTheHomeScreenRefreshesIt() throws Exception {
        // Signed in with Google on an earlier start; since then the account was disabled.
        backendUser(account, account, true, false);
        ParseUser.logInInBackground(account, account, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
            }
        });
        Host.settle();
        // Type 1 records a Google sign-in from an earlier start, the state the home screen
        // refreshes.
        CoachApplication.getSignInHelper().setSignedInType(app, 1);

        MainActivity main = startMain(new Intent(app, MainActivity.class));
        assertEquals(app.getString(R.string.user_account_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(main.isFinishing());
        Intent signin = shadowOf(main).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        assertFalse(signin.getBooleanExtra("ExtraCheckSkip", true));
    }

    @Test
    public void accountLookupBranchesOnConnect() throws Exception {
        // An existing Google account signs in.
        backendUser(account, account, true, true);
        SigninActivity signin = startSignin();
        assertEquals(account, ParseUser.getCurrentUser().getString("username"));
        assertEquals(app.getString(R.string.auth_signedin), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SignInHelper.getSignedInType(app));
        assertEquals(MainActivity.class.getName(), shadowOf(signin).getNextStartedActivity().getComponent().getClassName());
        // Signing it up again fails (the e-mail has an account) and welcomes no one.
        Field client = GoogleBaseActivity.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        // The log is cleared so welcomeEmails counts only what this second sign-up writes.
        ShadowLog.clear();
        new GoogleSignIn(signin).signUp((GoogleApiClient) client.get(signin));
        Host.settle();
        assertEquals(app.getString(R.string.signin_error_google_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(0, welcomeEmails());
        ParseUser.logOut();

        // A disabled Google account is signed out again and the options stay.
        useAccount("disabled-");
        // The property is read back because useAccount has just changed it.
        backendUser(System.getProperty("google.account"), System.getProperty("google.account"), true, false);
        signin = startSignin();
        assertNull(ParseUser.getCurrentUser());
        assertEquals(app.getString(R.string.user_account_disabled), ShadowToast.getTextOfLatestToast());
        assertStaysOnSignIn(signin);

        // An account signed up another way (not with Google) is not signed in with Google.
        useAccount("other-");
        backendUser(System.getProperty("google.account"), "secret", false, true);
        // Toasts are reset so a toast left from the disabled case cannot count, because this case
        // must show none.
        ShadowToast.reset();
        signin = startSignin();
        assertNull(ParseUser.getCurrentUser());
        assertNull(ShadowToast.getLatestToast());
        assertStaysOnSignIn(signin);

        // No account and no network: nothing is signed up.
        useAccount("offline-");
        // With no active network, starting the screen reports no connection instead of signing up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signin = startSignin();
        assertEquals(app.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertStaysOnSignIn(signin);
    }

    @Test
    public void backendErrorsKeepTheSignInScreen() throws Exception {
        // A Google-flagged account whose password is not the Google one: the log-in fails.
        backendUser(account, "set-on-the-web", true, true);
        SigninActivity signin = startSignin();
        assertEquals(app.getString(R.string.signin_error_google_connect), ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertStaysOnSignIn(signin);

        // Failed lookup and failed sign-up reach the screen the same way.
        GoogleSignIn signIn = new GoogleSignIn(signin);
        ParseException offline = new ParseException(ParseException.CONNECTION_FAILED, "offline");
        ShadowToast.reset();
        // A lookup that answers with no user and an error shows the same connect error as a failed
        // sign-up.
        new AccountLookupCallback(signIn).done(null, offline);
        assertEquals(app.getString(R.string.signin_error_google_connect), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        new GoogleSignUpCallback(signIn).done(new ParseException(ParseException.USERNAME_TAKEN, "taken"));
        assertEquals(app.getString(R.string.signin_error_google_connect), ShadowToast.getTextOfLatestToast());
        // Settled before the final check, so anything the callbacks posted has run.
        Host.settle();
        assertStaysOnSignIn(signin);
    }

    /**
     * Counts ParseCloud log lines naming the base account exactly. Prefixed addresses from
     * useAccount are never counted.
     */
    private int welcomeEmails() {
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ParseCloud")) {
            sent += item.msg.equals("emailWelcome: welcome e-mail to " + account) ? 1 : 0;
        }
        return sent;
    }

    private void useAccount(String prefix) {
        // The prefix makes a new address from the base one. The cleared flag is set false again so
        // the screen connects to it on start.
        System.setProperty("google.account", prefix + account);
        GoogleApiClient.setAccountCleared(false);
    }

    /**
     * Staying means the screen is not finishing, nothing was started, and the skip button is
     * shown.
     */
    private static void assertStaysOnSignIn(SigninActivity signin) {
        assertFalse(signin.isFinishing());
        assertNull(shadowOf(signin).getNextStartedActivity());
        assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_skip_button).getVisibility());
    }

    private SigninActivity startSignin() throws InterruptedException {
        return startSignin(new Intent(app, SigninActivity.class));
    }

    private SigninActivity startSignin(Intent intent) throws InterruptedException {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
        Host.settle();
        return signin;
    }

    private static MainActivity startMain(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.settle();
        return main;
    }

    /**
     * Finds the row by its label text rather than its position, building each row through the
     * adapter. performItemClick runs the drawer's click listener.
     */
    private void clickDrawerItem(MainActivity main, int label) {
        ListView drawer = main.findViewById(R.id.videolist_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (app.getString(label).equals(((TextView) row.findViewById(R.id.drawer_menu_item_label)).getText().toString())) {
                drawer.performItemClick(row, i, drawer.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test when no row carries the label, instead of clicking nothing.
        throw new AssertionError("no drawer item " + app.getString(label));
    }

    /** An account of the backend, signed up elsewhere. */
    private static void backendUser(String username, String password, boolean google, boolean enabled)
            throws InterruptedException {
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        // The username is also stored as the email, so a lookup by email finds the account.
        user.setEmail(username);
        user.put("firstName", "Ann");
        user.put("signup_google", google);
        // An enabled value of false gives the disabled-account cases.
        user.put("enabled", enabled);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
        Host.settle();
        // Logged out again, so the test's own sign-in starts from no current user.
        ParseUser.logOut();
    }
}
