// Stands in for the Parse SDK's ParseObject, and holds the backend itself: saved objects are kept in
// memory in this process (a static store: class name -> objectId -> copy of the saved object), so
// they last until the process ends. The ...InBackground calls return at once; the work and the
// callback run later on the main thread.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ParseObject {

	private static final Map<String, Map<String, ParseObject>> store = new HashMap<String, Map<String, ParseObject>>();

	final String className;
	String objectId;
	final Map<String, Object> data = new HashMap<String, Object>();
	ParseACL acl;

	public ParseObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object value = data.get(key);
		return value instanceof String ? (String) value : null;
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String key) {
		Object value = data.get(key);
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}

	public String getObjectId() {
		return objectId;
	}

	public void setACL(ParseACL acl) {
		this.acl = acl;
	}

	public void saveInBackground(final SaveCallback callback) {
		runOnMain(new Runnable() {
			public void run() {
				saveToStore(ParseObject.this);
				// Reports success every time. The Parse SDK saves to the Parse server and can pass
				// a ParseException here.
				callback.done(null);
			}
		});
	}

	public void saveEventually() {
		runOnMain(new Runnable() {
			public void run() {
				// Saves once into memory. The Parse SDK instead keeps eventual saves queued until
				// the server accepts them.
				saveToStore(ParseObject.this);
			}
		});
	}

	public void deleteInBackground(final DeleteCallback callback) {
		runOnMain(new Runnable() {
			public void run() {
				callback.done(deleteFromStore(className, objectId) ? null : notFound());
			}
		});
	}

	public <T extends ParseObject> void fetchInBackground(final GetCallback<T> callback) {
		runOnMain(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// The ACL is not checked here, whereas the Parse server refuses fetches that the
				// ACL denies.
				ParseObject saved = fromStore(className, objectId);
				if (saved == null) {
					callback.done(null, notFound());
					return;
				}
				data.clear();
				data.putAll(saved.data);
				acl = saved.acl;
				callback.done((T) ParseObject.this, null);
			}
		});
	}

	// The backend: the store and the main-thread delivery.

	static void runOnMain(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}

	static ParseException notFound() {
		return new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
	}

	ParseObject copy() {
		ParseObject copy = "_User".equals(className) ? new ParseUser() : new ParseObject(className);
		copy.objectId = objectId;
		copy.data.putAll(data);
		copy.acl = acl;
		return copy;
	}

	static synchronized void saveToStore(ParseObject object) {
		if (object.objectId == null) {
			// The stub makes up the objectId itself. In the Parse SDK, the server assigns it.
			object.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		}
		Map<String, ParseObject> objects = store.get(object.className);
		if (objects == null) {
			objects = new LinkedHashMap<String, ParseObject>();
			store.put(object.className, objects);
		}
		objects.put(object.objectId, object.copy());
	}

	static synchronized ParseObject fromStore(String className, String objectId) {
		Map<String, ParseObject> objects = store.get(className);
		ParseObject saved = objects == null ? null : objects.get(objectId);
		return saved == null ? null : saved.copy();
	}

	static synchronized List<ParseObject> allFromStore(String className) {
		List<ParseObject> copies = new ArrayList<ParseObject>();
		Map<String, ParseObject> objects = store.get(className);
		if (objects != null) {
			for (ParseObject saved : objects.values()) {
				copies.add(saved.copy());
			}
		}
		return copies;
	}

	static synchronized boolean deleteFromStore(String className, String objectId) {
		Map<String, ParseObject> objects = store.get(className);
		return objects != null && objects.remove(objectId) != null;
	}

}
