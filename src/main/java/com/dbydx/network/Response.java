/*
 * Mutable holder that carries one request through BaseController: data type and request data are
 * set before handleRequest runs, success and the response object after it. mSuccess starts false,
 * so a handler that never sets it reports failure.
 */
package com.dbydx.network;

/**
 * The answer to a request: its data type, the data it was asked with, what came back and whether
 * it succeeded.
 */
public class Response {

	private int mDataType;
	private Object mRequestData;
	private Object mResponseObject;
	private boolean mSuccess;

	public int getDataType() {
		return mDataType;
	}

	public void setDataType(int pDataType) {
		mDataType = pDataType;
	}

	public Object getRequestData() {
		return mRequestData;
	}

	public void setRequestData(Object pRequestData) {
		mRequestData = pRequestData;
	}

	public Object getResponseObject() {
		return mResponseObject;
	}

	public void setResponseObject(Object pResponseObject) {
		mResponseObject = pResponseObject;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean pSuccess) {
		mSuccess = pSuccess;
	}
}
