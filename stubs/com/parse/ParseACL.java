// Stands in for the Parse SDK's ParseACL: keeps who may read and write an object of the in-process
// backend (public, and users by objectId); it is saved with the object.
package com.parse;

import java.util.HashSet;
import java.util.Set;

public class ParseACL {

	boolean publicRead;
	boolean publicWrite;
	final Set<String> readers = new HashSet<String>();
	final Set<String> writers = new HashSet<String>();

	public ParseACL(ParseUser owner) {
		setReadAccess(owner, true);
		setWriteAccess(owner, true);
	}

	public void setReadAccess(ParseUser user, boolean allowed) {
		if (allowed) {
			readers.add(user.getObjectId());
		} else {
			readers.remove(user.getObjectId());
		}
	}

	public void setWriteAccess(ParseUser user, boolean allowed) {
		if (allowed) {
			writers.add(user.getObjectId());
		} else {
			writers.remove(user.getObjectId());
		}
	}

	public void setPublicReadAccess(boolean allowed) {
		publicRead = allowed;
	}

	public void setPublicWriteAccess(boolean allowed) {
		publicWrite = allowed;
	}

}
