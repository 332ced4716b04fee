// Stands in for Google Play services' GoogleApiClient, as a plain sign-in service: connect()
// connects with the Google account named by the system property google.account and reports it
// (Plus.AccountApi), or fails with ConnectionResult.SIGN_IN_REQUIRED when none is set or after
// Plus.AccountApi.clearDefaultAccount, until the account is chosen again
// (ConnectionResult.startResolutionForResult). Results arrive on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	private static boolean accountCleared;

	final ConnectionCallbacks connectionCallbacks;
	final OnConnectionFailedListener connectionFailedListener;
	String accountName;
	boolean connected;
	boolean connecting;

	GoogleApiClient(Builder builder) {
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListener = builder.connectionFailedListener;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				String account = System.getProperty("google.account");
				if (account != null && !account.isEmpty() && !accountCleared) {
					accountName = account;
					connected = true;
					connectionCallbacks.onConnected(null);
				} else {
					connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
		accountName = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The connected account, or null. */
	public String getAccountName() {
		return accountName;
	}

	/** Forgets the chosen account, or chooses the account of the setting again. */
	public static void setAccountCleared(boolean cleared) {
		accountCleared = cleared;
	}

	public static class Builder {

		ConnectionCallbacks connectionCallbacks;
		OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListener = listener;
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}

	}

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);

	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);

	}

}
