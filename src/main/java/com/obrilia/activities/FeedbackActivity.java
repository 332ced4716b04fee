/*
 * Collects a feedback type, comment and reply email and sends them through a FeedbackSender, which
 * reports back through the FeedbackListener callbacks onSuccess and onError. The email is
 * prefilled from the signed-in Parse user when sync is enabled, otherwise from the device
 * accounts. A sending flag ties the steps together: submitFeedback sets it, shows the title-bar
 * spinner and rebuilds the menu so the send item disappears, and onError clears it so the user can
 * retry. onSuccess leaves the flag set and shows a thanks dialog.
 */
package com.obrilia.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.backend.FeedbackListener;
import com.obrilia.backend.FeedbackSender;
import com.obrilia.utils.NetworkUtils;

import java.util.regex.Pattern;

public class FeedbackActivity extends GoogleBaseActivity implements FeedbackListener {
	private EditText commentField, emailField;
	private Spinner typeSpinner;
	private FeedbackSender sender;
	/**
	 * True from a validated submit until an error comes back; while set, repeat submits return
	 * early and the send item stays hidden.
	 */
	private boolean sending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the platform rejects window features requested
		// after content is set; the spinner shown while sending depends on it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_feedback);
		setupActionBar();
		initViews();
		// prefillEmail writes to emailField, so it has to follow initViews.
		prefillEmail();
		sender = new FeedbackSender(this);
		
		FlurryAgent.logEvent(FeedbackActivity.class.getSimpleName());
	}

	private void prefillEmail() {
    	String email = "";
		if(SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			email = ParseUser.getCurrentUser().getString("email");
		} else {
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
			// Every account is checked and each match overwrites the previous one, so with two
			// matching accounts the later one in the array wins; with none the field stays empty.
			for (Account account : accounts) {
			    if (pattern.matcher(account.name).matches()) {
					email = account.name;
			    }
			}
		}
		
		emailField.setText(email);
	}

	@Override
	protected void initViews() {
		commentField = (EditText) findViewById(R.id.feedback_comment);
		emailField = (EditText) findViewById(R.id.feedback_email);
		typeSpinner = (Spinner) findViewById(R.id.feedback_type);
	}

	@Override
	protected void bindListeners() {

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_feedback, menu);
    	// Hidden while a submit is in flight; invalidateOptionsMenu in submitFeedback and onError
    	// makes this method run again.
    	if(sending)
        	menu.findItem(R.id.menu_item_feedback_send).setVisible(false);
		return true;
	}

	@Override
	protected void setupActionBar() {
		getActionBar().setTitle(getString(R.string.title_feedback));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch(item.getItemId()) {
		case android.R.id.home:
        	finish();
			break;
		case R.id.menu_item_feedback_send:
			submitFeedback();
			break;
		default:
        	isHandled = false;
			break;
		}
		
		return isHandled;
	}

	private void submitFeedback() {
		if(sending)
			return;
        
        // Checks run in order: empty comment, empty email, no network. The first failure shows its
        // toast and nothing is sent, and the email is only checked for emptiness.
        if(commentField.getText().toString().isEmpty()) {
        	Toast.makeText(this, R.string.feedback_validation_comment_empty, Toast.LENGTH_LONG).show();
        	return;
        } else if(emailField.getText().toString().isEmpty()) {
        	Toast.makeText(this, R.string.feedback_validation_email_empty, Toast.LENGTH_LONG).show();
        	return;
        } else if(!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
			return;
		}
        
        // The flag is set before sending starts so a second tap while waiting hits the early
        // return.
        sending = true;
        setProgressBarIndeterminateVisibility(true);
        invalidateOptionsMenu();
        // The text of the spinner's selected item is sent as the feedback type.
        sender.sendFeedback(typeSpinner.getSelectedItem().toString(), commentField.getText().toString(), emailField.getText().toString());
	}

	@Override
	public void onSuccess() {
		// The callback may arrive after the activity has begun closing, and then no dialog is
		// shown.
		if(!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
			builder.setTitle(R.string.feedback_thanks_title);
			builder.setMessage(R.string.feedback_thanks_message);
			builder.setPositiveButton(R.string.feedback_thanks_ok, new FeedbackCloseListener(FeedbackActivity.this));
			builder.create().show();
		}
	}
	
	@Override
	public void onError(ParseException e) {
		if(!isFinishing()) {
			// Clears the sending state so the send item returns and the user can submit again.
			sending = false;
			setProgressBarIndeterminateVisibility(false);
			invalidateOptionsMenu();
			
			switch(e.getCode()) {
			// Connection failures and timeouts both map to the no-connection message; any other
			// Parse error code gets the generic one.
			case ParseException.CONNECTION_FAILED:
			case ParseException.TIMEOUT:
				Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
