// Stands in for the Parse SDK's ParseFile: a named file whose bytes save() keeps in the in-process
// backend's file store until the process ends.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseFile {

	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	final String name;
	final byte[] data;

	public ParseFile(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public void save() throws ParseException {
		synchronized (files) {
			files.put(name, data);
		}
	}

}
