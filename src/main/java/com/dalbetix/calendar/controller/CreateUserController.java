/*
 * Posts the user's email and mobile number, taken from the UserModel given as the request data, as
 * a form to the server's users path, and hands the finished Response back to the activity that
 * built this controller.
 */
package com.dalbetix.calendar.controller;

import com.dbydx.network.BaseController;
import com.dbydx.network.Response;
import com.dbydx.ui.BaseActivity;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.model.UserModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the user's contact details from the welcome flow to the server (type 4).
 */
public class CreateUserController extends BaseController {

	private BaseActivity mActivity;

	public CreateUserController(BaseActivity pActivity) {
		mActivity = pActivity;
	}

	@Override
	protected void handleRequest(Response pResponse) throws Exception {
		UserModel userModel = (UserModel) pResponse.getRequestData();
		// LinkedHashMap keeps insertion order, so the form fields go out as email, then
		// mobile_number.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("email", userModel.getEmailId());
		fields.put("mobile_number", userModel.getMobileNumber());
		postForm(AppSettings.SERVER_BASE_URL + "users", fields, pResponse);
	}

	@Override
	protected void deliver(Response pResponse) {
		mActivity.handleUiUpdate(pResponse);
	}
}
