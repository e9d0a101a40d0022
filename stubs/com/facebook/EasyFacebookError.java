// Stand-in for the Facebook client library's error: no Facebook service is contacted.
package com.facebook;

/**
 * A Facebook call that could not be done.
 */
public class EasyFacebookError extends Exception {

	private static final long serialVersionUID = 1L;

	public EasyFacebookError(String pMessage) {
		super(pMessage);
	}
}
