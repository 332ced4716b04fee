// Stands in for the Parse SDK's ParseUser: users of the in-process backend (class "_User", see
// ParseObject), signed up and logged in with username and password; the current user lasts until
// log-out or the end of the process.
package com.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseUser extends ParseObject {

	private static ParseUser currentUser;
	private static final Map<String, String> passwords = new HashMap<String, String>();

	String password;
	boolean authenticated;

	public ParseUser() {
		super("_User");
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public static ParseUser getCurrentUser() {
		return currentUser;
	}

	public static void logOut() {
		if (currentUser != null) {
			currentUser.authenticated = false;
		}
		currentUser = null;
	}

	public static ParseQuery<ParseUser> getQuery() {
		return ParseQuery.getQuery("_User");
	}

	public void signUpInBackground(final SignUpCallback callback) {
		runOnMain(new Runnable() {
			public void run() {
				synchronized (ParseObject.class) {
					// Sign-up here refuses only a taken username, while the Parse server also
					// refuses a taken email with ParseException.EMAIL_TAKEN.
					if (!getQuery().whereEqualTo("username", getString("username")).find().isEmpty()) {
						callback.done(new ParseException(ParseException.USERNAME_TAKEN, "username "
								+ getString("username") + " already taken"));
						return;
					}
					saveToStore(ParseUser.this);
					passwords.put(objectId, password);
				}
				authenticated = true;
				currentUser = ParseUser.this;
				callback.done(null);
			}
		});
	}

	public static void logInInBackground(final String username, final String password, final LogInCallback callback) {
		runOnMain(new Runnable() {
			public void run() {
				List<ParseUser> users = getQuery().whereEqualTo("username", username).find();
				if (users.isEmpty() || !passwords.get(users.get(0).objectId).equals(password)) {
					callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login parameters"));
					return;
				}
				ParseUser user = users.get(0);
				user.authenticated = true;
				currentUser = user;
				callback.done(user, null);
			}
		});
	}

}
