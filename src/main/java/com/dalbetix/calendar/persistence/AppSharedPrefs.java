/*
 * Static helpers that keep app settings in one shared-preferences file through SharedPrefsUtils.
 * The file stores a flag that marks the welcome flow as done, plus four saved query-form fields:
 * name, email, number and city. getQueryModel builds a QueryModel from the stored strings, and
 * updateQueryModel writes one back field by field.
 */
package com.dalbetix.calendar.persistence;

import android.content.Context;

import com.dbydx.persistence.SharedPrefsUtils;
import com.dalbetix.calendar.model.QueryModel;

/**
 * Handles Shared Preferences for the app
 * 
 */
public class AppSharedPrefs {

	/**
	 * Every key in this class is read from and written to this one preferences file.
	 */
	private static final String MIXED_DATA_FILE = "com.mmt.calendar.mixed_data_file";
	private static final String WELCOME_FLOW_COMPLETED = "welcome_flow_completed";

	private static final String QUERY_FORM_NAME = "query_form_name";
	private static final String QUERY_FORM_EMAIL = "query_form_email";
	private static final String QUERY_FORM_NUMBER = "query_form_number";
	private static final String QUERY_FORM_CITY = "query_form_city";

	/**
	 * Reports false until setWelcomeFlowCompleted has stored true.
	 */
	public static boolean isWelcomeFlowCompleted(Context pContext) {
		return SharedPrefsUtils.getSharedPrefBoolean(pContext,
				MIXED_DATA_FILE, WELCOME_FLOW_COMPLETED, false);
	}

	public static void setWelcomeFlowCompleted(Context pContext,
			boolean pValue) {
		SharedPrefsUtils.setSharedPrefBoolean(pContext,
				MIXED_DATA_FILE, WELCOME_FLOW_COMPLETED, pValue);

	}

	/**
	 * Builds a new QueryModel on each call, with each missing field set to the default passed in;
	 * changes to it are not saved until updateQueryModel is called.
	 */
	public static QueryModel getQueryModel(Context pContext) {
		String fullName = SharedPrefsUtils.getSharedPrefString(pContext, MIXED_DATA_FILE,
				QUERY_FORM_NAME, "");
		String email = SharedPrefsUtils.getSharedPrefString(pContext, MIXED_DATA_FILE,
				QUERY_FORM_EMAIL, "");
		String number = SharedPrefsUtils.getSharedPrefString(pContext, MIXED_DATA_FILE,
				QUERY_FORM_NUMBER, "");
		String city = SharedPrefsUtils.getSharedPrefString(pContext, MIXED_DATA_FILE,
				QUERY_FORM_CITY, "");
		QueryModel queryModel = new QueryModel();
		queryModel.setName(fullName);
		queryModel.setEmail(email);
		queryModel.setMobileNumber(number);
		queryModel.setUserCity(city);
		return queryModel;
	}

	/**
	 * Writes the four fields with four separate calls, and a null pQueryModel throws
	 * NullPointerException before anything is written.
	 */
	public static void updateQueryModel(Context pContext, QueryModel pQueryModel) {
		SharedPrefsUtils.setSharedPrefString(pContext, MIXED_DATA_FILE, QUERY_FORM_NAME,
				pQueryModel.getName());
		SharedPrefsUtils.setSharedPrefString(pContext, MIXED_DATA_FILE, QUERY_FORM_EMAIL,
				pQueryModel.getEmail());
		SharedPrefsUtils.setSharedPrefString(pContext, MIXED_DATA_FILE,
				QUERY_FORM_NUMBER, pQueryModel.getMobileNumber());
		SharedPrefsUtils.setSharedPrefString(pContext, MIXED_DATA_FILE, QUERY_FORM_CITY,
				pQueryModel.getUserCity());
	}

}
