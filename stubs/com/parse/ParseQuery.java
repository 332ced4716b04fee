// Stands in for the Parse SDK's ParseQuery: finds, among the objects saved so far in the in-process
// backend (see ParseObject), those of a class whose fields equal the given values.
package com.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {

	final String className;
	final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();

	ParseQuery(String className) {
		this.className = className;
	}

	public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
		return new ParseQuery<T>(className);
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		equalTo.put(key, value);
		return this;
	}

	public void findInBackground(final FindCallback<T> callback) {
		ParseObject.runOnMain(new Runnable() {
			public void run() {
				callback.done(find(), null);
			}
		});
	}

	public void getInBackground(final String objectId, final GetCallback<T> callback) {
		ParseObject.runOnMain(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				ParseObject object = ParseObject.fromStore(className, objectId);
				if (object == null) {
					callback.done(null, ParseObject.notFound());
				} else {
					callback.done((T) object, null);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	List<T> find() {
		List<T> found = new ArrayList<T>();
		for (ParseObject object : ParseObject.allFromStore(className)) {
			boolean matches = true;
			for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
				matches &= same(object.data.get(condition.getKey()), condition.getValue());
			}
			if (matches) {
				found.add((T) object);
			}
		}
		return found;
	}

	/** Objects are the same when they point at the same saved object; numbers when their values are equal. */
	static boolean same(Object stored, Object wanted) {
		if (stored instanceof ParseObject && wanted instanceof ParseObject) {
			ParseObject a = (ParseObject) stored;
			ParseObject b = (ParseObject) wanted;
			return a.className.equals(b.className) && a.objectId != null && a.objectId.equals(b.objectId);
		}
		if (stored instanceof Number && wanted instanceof Number) {
			return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
		}
		return stored == null ? wanted == null : stored.equals(wanted);
	}

}
