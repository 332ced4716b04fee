// Stands in for the S3 library's client-side exception (obfuscated name com.a.a_2): the S3 stand-in
// (com.a.f.a.a_2) throws it when it cannot store or delete an object.
package com.a;

public class a_2 extends RuntimeException {

	public a_2(String message, Throwable cause) {
		super(message, cause);
	}

}
