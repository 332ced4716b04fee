/*
 * Checks the feedback screen end to end: what it sends to the backend as a Feedback object, and
 * which missing input keeps it from sending. Each test starts the activity with start(), presses
 * the send menu item, then calls Host.settle() so background work and the main looper's posted
 * work finish before anything is checked. savedFeedback() queries the backend for objects with
 * this instance's comment, so it counts only what the test itself sent. send() tells the blocked
 * sends apart by their toast text.
 */
package com.obrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.obrilia.activities.FeedbackActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Sending feedback to the backend, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The random UUID makes the comment unique to this test instance, which lets savedFeedback()
     * find exactly the objects sent here and no others.
     */
    private final String comment = "Frame step is great " + UUID.randomUUID();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Starts each test with no user signed in, whatever an earlier test left.
        ParseUser.logOut();
    }

    @Test
    public void feedbackIsSavedWithTheDeviceAccountsEmail() throws Exception {
        // Gives the device one Google account; the screen fills the email field from its name, as
        // the next assertion checks.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann.coach@example.com", "com.google"));
        FeedbackActivity feedback = start();
        assertEquals("ann.coach@example.com", ((EditText) feedback.findViewById(R.id.feedback_email)).getText().toString());
        ((Spinner) feedback.findViewById(R.id.feedback_type)).setSelection(1);
        // Lets the main looper run, for up to 100 ms, the work that changing the Spinner's
        // selection posted, before the comment is typed and sent.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((EditText) feedback.findViewById(R.id.feedback_comment)).setText(comment);
        shadowOf(feedback).clickMenuItem(R.id.menu_item_feedback_send);
        Host.settle();

        List<ParseObject> saved = savedFeedback();
        assertEquals(1, saved.size());
        // Position 1 of the type Spinner is saved as the type Problem.
        assertEquals("Problem", saved.get(0).getString("type"));
        assertEquals("ann.coach@example.com", saved.get(0).getString("email"));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.feedback_thanks_message), shadowOf(thanks).getMessage().toString());
        // Pressing the thank-you dialog's positive button has to finish the screen; settle() gives
        // that time to happen.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackNeedsCommentEmailAndNetwork() throws Exception {
        FeedbackActivity feedback = start();
        EditText commentField = feedback.findViewById(R.id.feedback_comment);
        EditText emailField = feedback.findViewById(R.id.feedback_email);

        emailField.setText("ann.coach@example.com");
        // The comment is empty while the email is set, so only the comment rule can block this
        // send; each later step supplies the input just checked before removing the next one.
        send(feedback, R.string.feedback_validation_comment_empty);

        commentField.setText(comment);
        emailField.setText("");
        send(feedback, R.string.feedback_validation_email_empty);

        emailField.setText("ann.coach@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the final send.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(feedback, R.string.error_no_connection);
        assertTrue(savedFeedback().isEmpty());

        // None of them blocked a later send.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(feedback).clickMenuItem(R.id.menu_item_feedback_send);
        Host.settle();
        // Exactly one object: the final send, with all three inputs present.
        assertEquals(1, savedFeedback().size());
    }

    private FeedbackActivity start() throws InterruptedException {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup().get();
        // setup() takes the activity through create, start and resume; settle() then finishes
        // whatever those steps posted or started in the background.
        Host.settle();
        return feedback;
    }

    private void send(FeedbackActivity feedback, int message) throws InterruptedException {
        shadowOf(feedback).clickMenuItem(R.id.menu_item_feedback_send);
        Host.settle();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private List<ParseObject> savedFeedback() throws InterruptedException {
        List<ParseObject> found = new ArrayList<>();
        ParseQuery.getQuery("Feedback").whereEqualTo("comment", comment).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                found.addAll(objects);
            }
        });
        // found is filled inside the callback, so it is only complete once settle() has run the
        // work that delivers it.
        Host.settle();
        return found;
    }
}
