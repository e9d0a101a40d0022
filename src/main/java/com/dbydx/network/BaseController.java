/*
 * Runs each network request on its own worker thread. getData builds a Response that carries the
 * data type and request data, passes it to the subclass's handleRequest, turns any thrown
 * Exception into a failed Response, and always passes the result to deliver. handleRequest
 * implementations use postForm or get, which share the timeouts set in open and the body
 * collection in read. deliver is called on the worker thread, so a subclass that touches views
 * must move the answer to the main thread, for example through a screen's handleUiUpdate.
 */
package com.dbydx.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Base of the controllers: runs each request on its own thread and hands its Response to the
 * screen; a failed request answers with its error message as the response object.
 */
public abstract class BaseController {

	/**
	 * Used as both the connect and the read timeout, so a server that stays silent ends the
	 * request after about 15 s at either stage.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Sends the request of pDataType off the main thread.
	 */
	public void getData(final int pDataType, final Object pRequestData) {
		// Each call gets its own thread, so answers can arrive in any order; the data type in each
		// Response tells them apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new Response per call, so concurrent requests never share one.
				Response response = new Response();
				response.setDataType(pDataType);
				response.setRequestData(pRequestData);
				try {
					handleRequest(response);
				} catch (Exception e) {
					// The message can be null when the exception has none; it becomes what the
					// screen shows as the error, such as a refused connection's message.
					response.setSuccess(false);
					response.setResponseObject(e.getMessage());
				}
				deliver(response);
			}
		}).start();
	}

	/**
	 * Sends the request of the response's data type and fills in the answer.
	 */
	protected abstract void handleRequest(Response pResponse) throws Exception;

	/**
	 * Hands the answer to the screen.
	 */
	protected abstract void deliver(Response pResponse);

	/**
	 * Posts the fields form-encoded; the server's JSON answer gives success or, on failure, its
	 * message.
	 */
	protected void postForm(String pUrl, Map<String, String> pFields, Response pResponse)
			throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : pFields.entrySet()) {
			// '&' goes only between pairs, never before the first one.
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys go in as they are and only values are URL-encoded, in the map's iteration
			// order; e.g. name "a b" and city "X" give "name=a+b&city=X".
			form.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = open(pUrl);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		JSONObject answer = new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
		// A missing success field throws JSONException, which getData turns into a failed
		// Response.
		pResponse.setSuccess(answer.getBoolean("success"));
		// With null as the default, an answer without a message leaves the response object null.
		pResponse.setResponseObject(answer.optString("message", null));
	}

	/**
	 * Gets the body at pUrl, or null when the server has none.
	 */
	protected byte[] get(String pUrl) throws IOException {
		HttpURLConnection connection = open(pUrl);
		// getResponseCode sends the request; any other error status makes getInputStream below
		// throw IOException.
		if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			return null;
		}
		return read(connection.getInputStream());
	}

	private HttpURLConnection open(String pUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}

	private byte[] read(InputStream pIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 only at the end of the stream, so the loop collects the whole body
		// whatever the chunk sizes.
		while ((count = pIn.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		pIn.close();
		return out.toByteArray();
	}
}
