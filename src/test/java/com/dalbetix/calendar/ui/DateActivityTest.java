package com.dalbetix.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetix.calendar.R;
import com.dalbetix.calendar.TestSupport;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.ui.activity.DateActivity;
import com.dalbetix.calendar.ui.widget.Blow;
import com.dalbetix.calendar.ui.widget.VerticalCurlView;
import com.dalbetix.calendar.ui.widget.VerticalCurlView.Page;
import com.dalbetix.calendar.util.Fourier;
import com.dbydx.application.BaseApplication;
import com.dbydx.utils.DateTimeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

	private static final long DAY = 86400000L;

	private DateTable mDateTable;
	private ActivityController<DateActivity> mController;
	private DateActivity mActivity;
	private VerticalCurlView mCurl;

	/** Opens the calendar as the launcher leaves it: data imported. */
	private void open() {
		TestSupport.importData();
		mDateTable = new DateTable((BaseApplication) RuntimeEnvironment.getApplication());
		mController = Robolectric.buildActivity(DateActivity.class).setup();
		mActivity = mController.get();
		idle(100);
		mCurl = (VerticalCurlView) ((ViewGroup) mActivity.findViewById(R.id.relative_page_curl)).getChildAt(0);
	}

	private void idle(long pMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	private long page() {
		return mCurl.getCurrentPage().pageId;
	}

	private long firstDay() {
		return mDateTable.getDateModel(0).getDateMillis();
	}

	private void assertShows(long pDay) {
		DateModel day = mDateTable.getDateModel(pDay);
		assertEquals(pDay, page());
		assertFalse(day.getDestinationName().isEmpty());
		assertEquals(day.getDestinationName(), ((TextView) mActivity.findViewById(R.id.txv_destination)).getText().toString());
		assertEquals("Best time to visit: " + day.getPrefVisitTime(),
				((TextView) mActivity.findViewById(R.id.txv_visit_time)).getText().toString());
	}

	/** Drags a finger over the page between two heights given as fractions of the page. */
	private void drag(float pFrom, float pTo) {
		float x = mCurl.getWidth() / 2f;
		int h = mCurl.getHeight();
		long t = SystemClock.uptimeMillis();
		mCurl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * pFrom, 0));
		for (int i = 1; i <= 4; i++) {
			mCurl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, h * (pFrom + (pTo - pFrom) * i / 4), 0));
		}
		mCurl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, h * pTo, 0));
		idle(1000);
	}

	private void touch(View pView, int pAction, long pTime) {
		pView.dispatchTouchEvent(MotionEvent.obtain(pTime, pTime, pAction, 20, 20, 0));
	}

	private static void sleep(long pMillis) {
		try {
			Thread.sleep(pMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The microphone: silence, but for the reads from pLoudFrom on, of pLoudness each. */
	private static void microphone(final int pLoudFrom, final int pLoudReads, final int pLoudness) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private final Random mRandom = new Random(7);
			private int mReads;

			@Override
			public int readInShortArray(short[] pData, int pOffset, int pSize, boolean pBlocking) {
				boolean loud = (mReads >= pLoudFrom) && (mReads - pLoudFrom < pLoudReads);
				for (int i = pOffset; i < pOffset + pSize; i++) {
					// a constant is a steady level; otherwise noise of that spread
					pData[i] = (short) (!loud ? 0 : (pLoudReads == 1) ? pLoudness : (mRandom.nextGaussian() * pLoudness));
				}
				mReads++;
				sleep(20);
				return pSize;
			}
		});
	}

	/** Taps the ball, which starts the 5 s blow timer, run on the looper clock. */
	private void startBlowTimer() {
		View ball = mActivity.findViewById(R.id.ballParent);
		long t = SystemClock.uptimeMillis();
		touch(ball, MotionEvent.ACTION_DOWN, t);
		touch(ball, MotionEvent.ACTION_UP, t + 50);
		idle(400);
		// the timer starts on the next frame
		idle(20);
		assertFalse(mCurl.isEnabled());
	}

	private static boolean bulkFlipThreadRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(DateActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private void assertBulkFlipThreadEnds() throws InterruptedException {
		for (int i = 0; (i < 100) && bulkFlipThreadRuns(); i++) {
			run(1, 10);
		}
		assertFalse(bulkFlipThreadRuns());
	}

	/** Lets the looper and the blow threads run for a while. */
	private void run(int pSteps, long pStepMillis) throws InterruptedException {
		for (int i = 0; i < pSteps; i++) {
			Thread.sleep(20);
			idle(pStepMillis);
		}
	}

	@Test
	public void calendarOpensOnTodayClampedToTheLastStoredDay() {
		open();
		long last = mDateTable.getDateModel(-1).getDateMillis();
		assertTrue(DateTimeUtils.getMidNightMillis(0) > last);
		assertShows(last);
	}

	@Test
	public void offlineCalendarSaysSoOnce() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		drag(0.8f, 0.1f);
		assertShows(firstDay());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(mActivity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dragsTurnToNextAndPreviousDaysWrappingAtTheEnds() {
		open();
		long last = page();
		drag(0.8f, 0.1f);
		assertShows(firstDay());
		drag(0.8f, 0.1f);
		assertShows(firstDay() + DAY);
		drag(0.1f, 0.8f);
		assertShows(firstDay());
		drag(0.1f, 0.8f);
		assertShows(last);
	}

	@Test
	public void shortDragFallsBackAndDisabledPageIgnoresTouch() {
		open();
		long last = page();
		drag(0.6f, 0.5f);
		assertShows(last);
		mCurl.setEnabled(false);
		drag(0.8f, 0.1f);
		assertShows(last);
		assertFalse(mCurl.isFlipping());
	}

	@Test
	public void blowingTurnsPagesForwardUntilDoubleTap() throws Exception {
		// the blow timer runs its 5 s on the looper clock instead of at once
		ShadowChoreographer.setPaused(true);
		// three quiet reads (the first is the baseline), then loud noise
		microphone(3, Integer.MAX_VALUE, 4000);
		open();
		long last = page();
		View ball = mActivity.findViewById(R.id.ballParent);
		startBlowTimer();

		for (int i = 0; (i < 250) && (page() == last); i++) {
			run(1, 10);
		}
		idle(0);
		assertShows(firstDay());

		long t = SystemClock.uptimeMillis();
		touch(ball, MotionEvent.ACTION_DOWN, t);
		touch(ball, MotionEvent.ACTION_UP, t + 50);
		touch(ball, MotionEvent.ACTION_DOWN, t + 150);
		touch(ball, MotionEvent.ACTION_UP, t + 200);
		assertTrue(mCurl.isEnabled());
		// stray readings may turn on until the stop 2 s after the timer ends
		run(40, 100);
		long stopped = page();
		run(20, 100);
		assertEquals(stopped, page());
		assertFalse(mCurl.isFlipping());
		assertShows(stopped);
	}

	@Test
	public void aWeakBlowTurnsOnePageAndLeavingStopsTheTurning() throws Exception {
		ShadowChoreographer.setPaused(true);
		// one read at the lowest level: a steady rise of the mean by 30000 / 4096 bins
		microphone(3, 1, 30000);
		open();
		long last = page();
		startBlowTimer();
		for (int i = 0; (i < 250) && (page() == last); i++) {
			run(1, 10);
		}
		// the rest of the timer and the stop after it turn no more pages
		run(70, 100);
		assertShows(firstDay());
		assertFalse(mCurl.isFlipping());
		assertBulkFlipThreadEnds();

		// leaving the calendar while pages turn ends the turning thread
		microphone(3, Integer.MAX_VALUE, 4000);
		startBlowTimer();
		for (int i = 0; (i < 250) && !mCurl.isFlipping(); i++) {
			run(1, 10);
		}
		mActivity.finish();
		mController.pause().stop().destroy();
		assertBulkFlipThreadEnds();
	}

	@Test
	public void blowSessionsReadAndReleaseOnlyTheirOwnRecorders() {
		// the first recorder's reads are slow, so its session still reads when the next one starts
		final List<AudioRecord> recorders = new ArrayList<AudioRecord>();
		final List<Set<Thread>> readers = new ArrayList<Set<Thread>>();
		final boolean[] releasedInRead = new boolean[1];
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(final AudioRecord pRecorder) {
				return new ShadowAudioRecord.AudioRecordSource() {
					@Override
					public int readInShortArray(short[] pData, int pOffset, int pSize, boolean pBlocking) {
						int index;
						synchronized (recorders) {
							if (!recorders.contains(pRecorder)) {
								recorders.add(pRecorder);
								readers.add(new HashSet<Thread>());
							}
							index = recorders.indexOf(pRecorder);
							readers.get(index).add(Thread.currentThread());
						}
						sleep((index == 0) ? 300 : 20);
						releasedInRead[0] |= (pRecorder.getState() == AudioRecord.STATE_UNINITIALIZED);
						return pSize;
					}
				};
			}
		});
		Blow blow = new Blow();
		Handler handler = new Handler(Looper.getMainLooper());
		blow.startBlowing(handler);
		sleep(450);
		blow.stopBlowing();
		blow.startBlowing(handler);
		sleep(400);
		blow.stopBlowing();
		sleep(400);
		assertFalse(releasedInRead[0]);
		assertEquals(2, recorders.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, readers.get(i).size());
			assertEquals(AudioRecord.STATE_UNINITIALIZED, recorders.get(i).getState());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void turningPageShowsItsBackAboveTheFoldAndTheNextPageBelow() {
		open();
		int w = mCurl.getWidth();
		int h = mCurl.getHeight();
		Page next = new Page();
		next.pageId = firstDay();
		next.snapShot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		next.snapShot.eraseColor(Color.RED);
		mCurl.updateSnapshots(next, null);
		Bitmap current = mCurl.getCurrentPage().snapShot;
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// lifted by half its height: the fold at 3/4, the back over 1/2..3/4
		mCurl.showCurl(0, h / 2);
		mCurl.draw(new Canvas(screen));
		assertEquals(current.getPixel(w / 2, h / 4), screen.getPixel(w / 2, h / 4));
		int back = screen.getPixel(w / 2, 5 * h / 8);
		assertTrue((back != Color.RED) && (back != current.getPixel(w / 2, 5 * h / 8)));
		assertEquals(Color.RED, screen.getPixel(w / 2, 7 * h / 8));

		// a lifted corner shows the next page under it only
		mCurl.showCurl(30, 40);
		mCurl.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(w - 2, h - 2));
		assertEquals(current.getPixel(w / 2, 7 * h / 8), screen.getPixel(w / 2, 7 * h / 8));
	}

	@Test
	public void fourierGivesHalfTheAmplitudeOfASineAtItsBinAndAConstantAtBinZero() {
		short[] samples = new short[64];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) Math.round(300 + 1000 * Math.sin(2 * Math.PI * 5 * i / samples.length));
		}
		float[] magnitudes = new Fourier().realFFT(samples);
		assertEquals(32, magnitudes.length);
		for (int k = 0; k < magnitudes.length; k++) {
			assertEquals("bin " + k, (k == 0) ? 300 : (k == 5) ? 500 : 0, magnitudes[k], 0.5);
		}
	}
}
