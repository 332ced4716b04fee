// Stands in for the S3 library's put-object request (obfuscated name com.a.f.a.b.l): the bucket,
// the key and the file to store.
package com.a.f.a.b;

import java.io.File;

public class l {

	public final String bucket;
	public final String key;
	public final File file;

	public l(String bucket, String key, File file) {
		this.bucket = bucket;
		this.key = key;
		this.file = file;
	}

}
