/*
 * Runs Google-based account flows against Parse, using the account name from a connected
 * GoogleApiClient as the username. checkAccount looks that name up, and AccountLookupCallback
 * tells the view which case applies. signUp creates a user from the Google profile, and
 * GoogleSignUpCallback sends a welcome email and reports back. logIn authenticates, and
 * LoginCallback checks the enabled flag. The view field is shared by all three callbacks.
 */
package com.obrilia.backend;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignIn extends BaseBackend {

	SignInView view;
	// The Google account's e-mail, welcomed by GoogleSignUpCallback once the sign-up succeeds
	String welcomeEmail;

	public GoogleSignIn(SignInView aView) {
		view = aView;
	}

	public void checkAccount(GoogleApiClient aClient) {
		String email = Plus.AccountApi.getAccountName(aClient);

		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("username", email);
		query.findInBackground(new AccountLookupCallback(this));
	}

	public void signUp(GoogleApiClient aClient) {

		String email = Plus.AccountApi.getAccountName(aClient);

		ParseUser parseUser = new ParseUser();
		parseUser.setUsername(email);
		// The account name serves as username, password and email alike.
		parseUser.setPassword(email);
		parseUser.setEmail(email);

		// MARK: Get from google
		if (Plus.PeopleApi.getCurrentPerson(aClient) != null) {
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(aClient);
			String personName = currentPerson.getDisplayName();
			// Only the first two space-separated words are kept: "Ana Maria Lopez" gives firstName
			// Ana and lastName Maria. A name without spaces becomes firstName only, and a null or
			// empty name sets neither.
			if (personName != null && !personName.equals("") && personName.contains(" ")) {
				String[] name = personName.split(" ");
				if (name.length > 1) {
					parseUser.put("firstName", name[0]);
					parseUser.put("lastName", name[1]);
				}
			} else if (personName != null && !personName.equals("") && !personName.contains(" ")) {
				parseUser.put("firstName", personName);
			}
			parseUser.put("profileImageUrl", currentPerson.getImage().getUrl());
			String accountEmail = Plus.AccountApi.getAccountName(aClient);
			parseUser.put("email", accountEmail);

			// Left null when no Google profile is available, in which case GoogleSignUpCallback
			// sends no welcome email.
			welcomeEmail = accountEmail;
		}
		// MARK: End Get from google

		parseUser.put("enabled", true);
		parseUser.put("signedupPlatform", "android");

		// *** Put google email ***
		parseUser.put("googleEmail", email);

		parseUser.put("platform_android", true);
		parseUser.put("signup_google", true);

		parseUser.signUpInBackground(new GoogleSignUpCallback(this));		
	}

	public void logIn(String aUsername, String aPassword) {
		ParseUser.logInInBackground(aUsername, aPassword, new LoginCallback(this));
	}

	void sendWelcomeEmail(String email) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("emailTo", email);
		try {
			// callFunction is the synchronous call, so it blocks the calling thread; failures are
			// only printed.
			ParseCloud.callFunction("emailWelcome", param);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
