/*
 * Runs the app's network features end to end against a StandInServer that serves and records files
 * under a fresh temporary folder for each test. Each test drives real views, lets worker threads
 * reach the server, and waits with waitFor, which idles the main looper so answers posted back to
 * the UI take effect. Assertions then read both the views and the JSON records the server wrote,
 * such as users/1.json and queries/1.json. No record carries over between tests, because
 * startServer builds a new folder and server each time and stopServer ends the server.
 */
package com.dalbetix.calendar.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetix.calendar.R;
import com.dalbetix.calendar.TestSupport;
import com.dalbetix.calendar.constants.AppSettings;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.database.ImageTable;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.server.StandInServer;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dalbetix.calendar.ui.activity.OneTimeActivity;
import com.dalbetix.calendar.ui.widget.VerticalCurlView;
import com.dbydx.application.BaseApplication;
import com.dbydx.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File mDataDir;
	private StandInServer mServer;

	@Before
	public void startServer() throws Exception {
		// The folder root is the server's data directory, so record paths such as queries/1.json
		// resolve under it.
		mDataDir = mFolder.getRoot();
		File images = mFolder.newFolder("images");
		// Copies the photos into the new folder so the server can serve them by image name; other
		// data folders are created only by the tests that need them.
		for (File image : new File("stubs/data/images").listFiles()) {
			Files.copy(image.toPath(), new File(images, image.getName()).toPath());
		}
		mServer = StandInServer.start(mDataDir, 0);
		// The static base URL is reset on every run, since each new server takes its own free
		// port.
		AppSettings.SERVER_BASE_URL = "http://localhost:" + mServer.getPort() + "/";
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void welcomeSubmitSendsTheUserAndOpensTheCalendar() throws Exception {
		OneTimeActivity activity = Robolectric.buildActivity(OneTimeActivity.class).setup().get();
		// Moves from the intro to the form that holds the email and number fields.
		activity.findViewById(R.id.img_lets_get_started).performClick();

		// Submitting with both fields empty must only toast the blank-email error and leave the
		// activity open.
		tap(activity.findViewById(R.id.img_submit_ribbon));
		assertEquals(activity.getString(R.string.error_blank_email), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.edt_email)).setText("asha@example.com");
		((EditText) activity.findViewById(R.id.edt_number)).setText("9876543210");
		tap(activity.findViewById(R.id.img_submit_ribbon));
		File users = new File(mDataDir, "users");
		// A non-zero length shows that the server has written the record.
		waitFor(() -> new File(users, "1.json").length() > 0);
		// Gives the activity 600 ms of main-looper time for its delayed finish and the start of
		// the calendar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// Exactly one file means the empty submit sent nothing.
		assertEquals(1, users.list().length);
		JSONObject user = record("users/1.json");
		assertEquals("asha@example.com", user.getString("email"));
		assertEquals("9876543210", user.getString("mobile_number"));
		assertTrue(activity.isFinishing());
		assertEquals(DateActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void travelQuerySentFromTheDaysShareDialog() throws Exception {
		Dialog dialog = openQueryForm("9876543210");
		dialog.findViewById(R.id.btn_send_query).performClick();
		TextView status = (TextView) dialog.findViewById(R.id.txv_response_status);
		// The status view appears only after the answer is posted back, so its showing marks the
		// round trip as done.
		waitFor(() -> status.isShown());

		assertEquals(text(R.string.query_success), status.getText().toString());
		assertEquals(text(R.string.query_success_msg),
				((TextView) dialog.findViewById(R.id.txv_response_msg)).getText().toString());
		JSONObject query = record("queries/1.json");
		assertEquals("Asha", query.getString("name"));
		assertEquals("9876543210", query.getString("mobile_number"));
		// The destination sent must match lastDay()'s destination name.
		assertEquals(lastDay().getDestinationName(), query.getString("destination"));
	}

	@Test
	public void queryCancelledWhileSendingShowsNoAnswerAndTheFormKeepsItsValues() throws Exception {
		Dialog dialog = openQueryForm("9876543210");
		dialog.findViewById(R.id.btn_send_query).performClick();
		// Cancelled right after sending: the request still reaches the server, as the wait below
		// shows, but its answer must not appear.
		dialog.findViewById(R.id.btn_cancel_query).performClick();
		waitFor(() -> new File(mDataDir, "queries/1.json").length() > 0);
		// An extra 200 ms followed by an idle lets a late answer post and run, so the checks below
		// would catch it.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.findViewById(R.id.txv_response_status).isShown());
		assertFalse(dialog.findViewById(R.id.relative_with_spinner).isShown());

		// A new DateActivity's share dialog, switched to the form again, must still hold the name
		// and city typed before.
		DateActivity activity = Robolectric.buildActivity(DateActivity.class).setup().get();
		activity.findViewById(R.id.img_share).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_send_query).performClick();
		assertEquals("Asha", ((EditText) dialog.findViewById(R.id.edt_name)).getText().toString());
		assertEquals("Pune", ((EditText) dialog.findViewById(R.id.edt_city)).getText().toString());
	}

	@Test
	public void queryWithBadNumberOrNoServerFails() throws Exception {
		// Nine digits: the number check rejects this before any request, so no spinner shows.
		Dialog dialog = openQueryForm("987654321");
		dialog.findViewById(R.id.btn_send_query).performClick();
		assertEquals(text(R.string.error_invalid_number), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.findViewById(R.id.relative_with_spinner).isShown());

		// With the server stopped the connection is refused, and that message must reach the
		// response message view.
		mServer.stop();
		((EditText) dialog.findViewById(R.id.edt_number)).setText("9876543210");
		dialog.findViewById(R.id.btn_send_query).performClick();
		TextView status = (TextView) dialog.findViewById(R.id.txv_response_status);
		waitFor(() -> status.isShown());

		assertEquals(text(R.string.query_failure), status.getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.txv_response_msg)).getText().toString()
				.contains("Connection refused"));
		// No queries folder: neither attempt wrote a record.
		assertFalse(new File(mDataDir, "queries").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dayPhotoIsFetchedStoredAndDrawnAndNewerRecordReplacesTheDay() throws Exception {
		TestSupport.importData();
		DateModel day = lastDay();
		File dates = mFolder.newFolder("dates");
		// A newer record for lastDay's date with every field the same except data_ver 2.0 and the
		// description, so only those two can show the replacement.
		JSONObject record = new JSONObject().put("data_ver", "2.0").put("description", "Newer fact")
				.put("destination_name", day.getDestinationName()).put("img_url", day.getImageUrl())
				.put("pref_visit_time", day.getPrefVisitTime()).put("photo_credit", day.getPhotoCredit())
				.put("holiday_type", day.getHolidayType());
		// Named after the day's date, e.g. a day at midnight on 1 January 2013 gives
		// dates/2013-01-01.json.
		Files.write(new File(dates, DateTimeUtils.getFormattedDate(day.getDateMillis(), "yyyy-MM-dd")
				+ ".json").toPath(), record.toString().getBytes("UTF-8"));

		DateActivity activity = Robolectric.buildActivity(DateActivity.class).setup().get();
		ImageTable imageTable = new ImageTable(app());
		byte[] image = Files.readAllBytes(new File("stubs/data/images/" + day.getImageUrl()).toPath());
		// The reference colour is the top-left pixel of the decoded photo file.
		int colour = BitmapFactory.decodeByteArray(image, 0, image.length).getPixel(0, 0);
		// the page's middle lies in its photo area
		waitFor(() -> imageTable.getImageModel(day.getImageUrl()) != null
				&& "Newer fact".equals(lastDay().getDescription()) && pageMiddle(activity) == colour);

		// The stored image must equal the served file byte for byte.
		assertArrayEquals(image, imageTable.getImageModel(day.getImageUrl()).getImgData());
		assertEquals("2.0", lastDay().getDataVersion());
		// Still 365 rows: the newer record replaced its day rather than adding one.
		assertEquals(365, new DateTable(app()).getCount());
	}

	/** Opens the share dialog of the calendar's day, switches to the query form and fills it. */
	private Dialog openQueryForm(String pNumber) throws Exception {
		// Imports the data first so the calendar has a day to share.
		TestSupport.importData();
		DateActivity activity = Robolectric.buildActivity(DateActivity.class).setup().get();
		activity.findViewById(R.id.img_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first click on btn_send_query switches the dialog to the form; each later click
		// sends it.
		dialog.findViewById(R.id.btn_send_query).performClick();
		((EditText) dialog.findViewById(R.id.edt_name)).setText("Asha");
		((EditText) dialog.findViewById(R.id.edt_number)).setText(pNumber);
		((EditText) dialog.findViewById(R.id.edt_email)).setText("asha@example.com");
		((EditText) dialog.findViewById(R.id.edt_city)).setText("Pune");
		return dialog;
	}

	/**
	 * Sends a down and then an up 50 ms later at (5, 5), inside the view, as a finger tap would,
	 * then gives the main looper 400 ms so delayed reactions such as toasts run.
	 */
	private void tap(View pView) {
		long now = SystemClock.uptimeMillis();
		pView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Checks the condition before each wait and allows up to 500 waits of 20 ms, about 10 s;
	 * idling after each wait applies results posted by worker threads.
	 */
	private static void waitFor(Callable<Boolean> pCondition) throws Exception {
		for (int i = 0; !pCondition.call(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads the centre pixel of the curl view's current page snapshot, e.g. (240, 400) for a 480
	 * by 800 page; the curl view must be the first child of relative_page_curl.
	 */
	private static int pageMiddle(DateActivity pActivity) {
		ViewGroup curlArea = (ViewGroup) pActivity.findViewById(R.id.relative_page_curl);
		Bitmap page = ((VerticalCurlView) curlArea.getChildAt(0)).getCurrentPage().snapShot;
		return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
	}

	/**
	 * Parses, as UTF-8, a record the server wrote under this test's data folder.
	 */
	private JSONObject record(String pPath) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(mDataDir, pPath).toPath()), "UTF-8"));
	}

	/**
	 * Reads the model for -1 from a new DateTable on every call, so polling sees each change.
	 */
	private static DateModel lastDay() {
		return new DateTable(app()).getDateModel(-1);
	}

	/**
	 * The cast holds only because the app's application class extends BaseApplication.
	 */
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves a string resource so assertions follow the app's own texts.
	 */
	private static String text(int pId) {
		return app().getString(pId);
	}
}
