/*
 * Posts a QueryModel as a form to the server's queries path and passes the answer to the
 * BaseScreen that created this controller. Each new request first marks the screen's sync agent
 * valid.
 */
package com.dalbetix.calendar.controller;

import com.dbydx.network.BaseController;
import com.dbydx.network.Response;
import com.dbydx.ui.widget.BaseScreen;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.model.QueryModel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends a travel query to the server (type 3).
 */
public class SendQueryController extends BaseController {

	private BaseScreen mScreen;

	public SendQueryController(BaseScreen pScreen) {
		mScreen = pScreen;
	}

	/**
	 * A new request makes the screen wait for answers again.
	 */
	@Override
	public void getData(int pDataType, Object pRequestData) {
		// Set before the request is handed to BaseController, so the agent is already valid when
		// any answer arrives.
		mScreen.getSyncAgent().setValid(true);
		super.getData(pDataType, pRequestData);
	}

	@Override
	protected void handleRequest(Response pResponse) throws Exception {
		QueryModel queryModel = (QueryModel) pResponse.getRequestData();
		int[] travelDate = queryModel.getTentativeTravelDate();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("name", queryModel.getName());
		fields.put("email", queryModel.getEmail());
		fields.put("mobile_number", queryModel.getMobileNumber());
		fields.put("city", queryModel.getUserCity());
		fields.put("destination", queryModel.getDestination());
		fields.put("holiday_type", queryModel.getHolidayType());
		// Year, month and day are read from indices 0, 1 and 2 and zero-padded, so month 3 and day
		// 9 read 03 and 09. Locale.US keeps the digits ASCII under any default locale.
		fields.put("travel_date", String.format(Locale.US, "%04d-%02d-%02d", travelDate[0],
				travelDate[1], travelDate[2]));
		postForm(AppSettings.SERVER_BASE_URL + "queries", fields, pResponse);
	}

	@Override
	protected void deliver(Response pResponse) {
		mScreen.handleUiUpdate(pResponse);
	}
}
