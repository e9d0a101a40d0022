/*
 * Serves the date page's two server requests, each with a DateModel as its request data. Type 2
 * downloads the image named by the model's image URL, keeps it in the image table and attaches it
 * to the model. Any other type fetches the day's JSON record; when its data_ver differs from the
 * model's, the record is copied into the model and the date table and the response is retyped as
 * 5. Either way, deliver passes the Response back to DateActivity.
 */
package com.dalbetix.calendar.controller;

import com.dbydx.application.BaseApplication;
import com.dbydx.network.BaseController;
import com.dbydx.network.Response;
import com.dbydx.utils.DateTimeUtils;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.database.ImageTable;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.model.ImageModel;
import com.dalbetix.calendar.ui.activity.DateActivity;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches a day's image (type 2) and the server's record of the day (type 1, answered as type 5
 * when it replaced the stored one).
 */
public class DatePageController extends BaseController {

	private DateActivity mActivity;
	private DateTable mDateTable;
	private ImageTable mImageTable;

	public DatePageController(DateActivity pActivity) {
		mActivity = pActivity;
		mDateTable = new DateTable((BaseApplication) pActivity.getApplication());
		mImageTable = new ImageTable((BaseApplication) pActivity.getApplication());
	}

	@Override
	protected void handleRequest(Response pResponse) throws Exception {
		DateModel dateModel = (DateModel) pResponse.getRequestData();
		if (pResponse.getDataType() == 2) {
			// The file name is URL-encoded as UTF-8, so spaces or slashes in it stay inside one
			// path segment.
			byte[] imgData = get(AppSettings.SERVER_BASE_URL + "images/"
					+ URLEncoder.encode(dateModel.getImageUrl(), "UTF-8"));
			// With no bytes, the response carries an error text and returns before success is set.
			if (imgData == null) {
				pResponse.setResponseObject("No image " + dateModel.getImageUrl());
				return;
			}
			ImageModel imageModel = new ImageModel();
			imageModel.setImageUrl(dateModel.getImageUrl());
			imageModel.setImgData(imgData);
			mImageTable.insertData(imageModel);
			dateModel.setImageModel(imageModel);
		} else {
			byte[] record = get(AppSettings.SERVER_BASE_URL + "dates/"
					+ DateTimeUtils.getFormattedDate(dateModel.getDateMillis(), "yyyy-MM-dd"));
			// No record leaves the model untouched, yet the response below still counts as a
			// success.
			if (record != null) {
				updateDateModel(dateModel, new JSONObject(new String(record, "UTF-8")), pResponse);
			}
		}
		pResponse.setSuccess(true);
	}

	/**
	 * Takes the server's record into the model and the date table when its data version differs.
	 */
	private void updateDateModel(DateModel pDateModel, JSONObject pRecord, Response pResponse)
			throws Exception {
		// An equal data_ver means the stored day is current, so nothing is copied and the response
		// keeps its type.
		if (pRecord.getString("data_ver").equals(pDateModel.getDataVersion())) {
			return;
		}
		// getString throws when a key is missing. That leaves the model partly updated and makes
		// handleRequest throw before success is set.
		pDateModel.setDataVersion(pRecord.getString("data_ver"));
		pDateModel.setDescription(pRecord.getString("description"));
		pDateModel.setDestinationName(pRecord.getString("destination_name"));
		pDateModel.setImageUrl(pRecord.getString("img_url"));
		pDateModel.setPrefVisitTime(pRecord.getString("pref_visit_time"));
		pDateModel.setPhotoCredit(pRecord.getString("photo_credit"));
		pDateModel.setHolidayType(pRecord.getString("holiday_type"));
		// The page is redrawn from this model, so it carries the stored image of its image file.
		pDateModel.setImageModel(mImageTable.getImageModel(pDateModel.getImageUrl()));
		ArrayList<DateModel> dateModels = new ArrayList<DateModel>();
		dateModels.add(pDateModel);
		mDateTable.insertOrUpdate(dateModels);
		// Type 5 is set last, so the activity sees it only when the new record was copied and
		// stored.
		pResponse.setDataType(5);
	}

	@Override
	protected void deliver(Response pResponse) {
		mActivity.handleUiUpdate(pResponse);
	}
}
