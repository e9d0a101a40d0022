/*
 * Carries the fields of one travel query. SendQueryController reads every getter and turns each
 * into a form field, so a new field here reaches the server only once it is added there too.
 */
package com.dalbetix.calendar.model;

import com.dbydx.model.IModel;

/**
 * A travel query sent to the server; the travel date is year, month (1 to 12) and day.
 */
public class QueryModel implements IModel {

	private String name;
	private String email;
	private String mobileNumber;
	private String userCity;
	private String destination;
	private String holidayType;
	/**
	 * Read as year, month and day at indices 0, 1 and 2 and sent as yyyy-MM-dd. The array is held
	 * and returned as given, not copied.
	 */
	private int[] tentativeTravelDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getHolidayType() {
		return holidayType;
	}

	public void setHolidayType(String holidayType) {
		this.holidayType = holidayType;
	}

	public int[] getTentativeTravelDate() {
		return tentativeTravelDate;
	}

	public void setTentativeTravelDate(int[] tentativeTravelDate) {
		this.tentativeTravelDate = tentativeTravelDate;
	}

}
