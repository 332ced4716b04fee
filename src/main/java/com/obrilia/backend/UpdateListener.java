/*
 * Told by VersionQueryCallback when the server lists a higher versionCode than the installed one.
 */
package com.obrilia.backend;

public interface UpdateListener {

	public void onUpdateAvailable();

}
