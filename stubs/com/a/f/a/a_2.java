// Stands in for the S3 client (obfuscated name com.a.f.a.a_2): stores each object as the file
// <root>/<bucket>/<key> and deletes it again. <root> is the folder named by the system property
// s3.root, by default the folder "s3" under java.io.tmpdir.
package com.a.f.a;

import com.a.f.a.b.l;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class a_2 {

	final com.a.a.f credentials;

	public a_2(com.a.a.f credentials) {
		this.credentials = credentials;
	}

	/** Puts the request's file under its bucket and key. */
	public void a(l request) {
		File object = objectFile(request.bucket, request.key);
		try {
			object.getParentFile().mkdirs();
			Files.copy(request.file.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new com.a.a_2("cannot store " + request.bucket + "/" + request.key, e);
		}
	}

	/** Deletes the object; a key that is not there is no error. */
	public void a(String bucket, String key) {
		try {
			Files.deleteIfExists(objectFile(bucket, key).toPath());
		} catch (IOException e) {
			throw new com.a.a_2("cannot delete " + bucket + "/" + key, e);
		}
	}

	static File objectFile(String bucket, String key) {
		String root = System.getProperty("s3.root", new File(System.getProperty("java.io.tmpdir"), "s3").getPath());
		return new File(new File(root, bucket), key);
	}

}
