// Stands in for Google Play services' Plus: the API, scope and account/people calls of the sign-in
// stand-in (GoogleApiClient).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api("plus");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

}
