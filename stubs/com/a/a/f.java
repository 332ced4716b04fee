// Stands in for the S3 library's access-key credentials (obfuscated name com.a.a.f): keeps the key
// pair. The file-based S3 stand-in (com.a.f.a.a_2) asks for no keys.
package com.a.a;

public class f {

	final String accessKey;
	final String secretKey;

	public f(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

}
