// Stands in for the S3 library's service exception (obfuscated name com.a.b_2), an error answered
// by the S3 service. The file-based stand-in has no service to answer one.
package com.a;

public class b_2 extends a_2 {

	public b_2(String message, Throwable cause) {
		super(message, cause);
	}

}
