// Stands in for Google Play services' Scope: names a sign-in scope a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Scope {

	final String name;

	public Scope(String name) {
		this.name = name;
	}

}
