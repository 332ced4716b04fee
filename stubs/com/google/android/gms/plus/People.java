// Stands in for Google Play services' Plus people API: the person of the connected account, named
// by the system property google.name (default: the account name before '@'), with the picture URL
// of the system property google.image (default: none).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

	public Person getCurrentPerson(GoogleApiClient client) {
		String account = client.getAccountName();
		if (account == null) {
			return null;
		}
		return new Person(System.getProperty("google.name", account.split("@")[0]), System.getProperty("google.image"));
	}

}
