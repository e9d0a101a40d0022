/*
 * Holds the email and mobile number that CreateUserController posts to the server as the email and
 * mobile_number form fields.
 */
package com.dalbetix.calendar.model;

import com.dbydx.model.IModel;

/**
 * The user's contact details from the welcome flow.
 */
public class UserModel implements IModel {

	private String emailId;
	private String mobileNumber;

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

}
