/*
 * Callbacks for the results of Facebook login and logout.
 */
package com.facebook;

public interface LoginListener {
	public void loginSuccess(Facebook facebook); 
	public void loginFail();
	public void logoutSuccess();
}
