/*
 * Holds three pages from a PageProvider (previous, current and next) and draws them with one page
 * folded. A drag past the touch slop, or flipToNextPage, starts a turn. The curl then follows the
 * finger or a Handler animation, and when that animation ends, endTurn shifts the pages, fetches
 * the one new neighbour and tells the EventListener. mFlipping stays true from the start of a turn
 * until its end.
 */
package com.dalbetix.calendar.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dbydx.utils.UiUtils;

/**
 * Shows the current page of the calendar and turns it upward like a wall calendar page: the page
 * folds over a line that rises with its lifted bottom edge, and the next page shows beneath.
 */
public class VerticalCurlView extends View {

	public static final int EVENT_TURN_STARTED = 3;
	public static final int EVENT_TURN_ENDED = 4;
	private static final int FRAME_MILLIS = 16;
	/** A turn at velocity 1 takes this long; higher velocities divide it. */
	private static final int FLIP_MILLIS = 1000;
	/**
	 * Length of the animation that finishes or undoes a drag after release.
	 */
	private static final int SETTLE_MILLIS = 300;
	private static final int DEFAULT_CURL_MILLIS = 600;

	/**
	 * A page of the calendar: its id (the day's midnight millis) and its picture.
	 */
	public static class Page {
		public long pageId;
		public Bitmap snapShot;
	}

	/**
	 * Gives the page after or before the current one; a current id of 0 asks for the first page.
	 */
	public interface PageProvider {
		Page providePage(long currentPageId, boolean next);
	}

	/**
	 * Hears of turns: EVENT_TURN_STARTED when one starts, EVENT_TURN_ENDED when it ends and its page
	 * is current.
	 */
	public interface EventListener {
		void onEvent(int event, Object data);
	}

	private PageProvider mPageProvider;
	private EventListener mEventListener;
	private Page mPrevPage;
	private Page mCurrentPage;
	private Page mNextPage;

	/** 1 while the current page turns away, -1 while the previous one turns back, else 0. */
	private int mTurnDirection;
	/** Polled by the bulk flip thread of the calendar. */
	private volatile boolean mFlipping;
	private boolean mDragging;
	private float mDownY;
	private final int mTouchSlop;

	/** How far the bottom right corner of the turning page is lifted, leftward and upward. */
	private int mCurlX, mCurlY;
	private boolean mShowDefaultCurl;
	private final int mDefaultCurlX, mDefaultCurlY;

	private final Handler mHandler = new Handler();
	private boolean mAnimating;
	private long mAnimStart;
	private int mAnimDuration;
	private int mFromX, mFromY, mToX, mToY;
	/** Pages to move when the running turn ends: 1, -1, or 0 when it falls back. */
	private int mAnimShift;
	/**
	 * Each step sets the curl at the elapsed fraction of mAnimDuration along the line from
	 * (mFromX, mFromY) to (mToX, mToY), so a 300 ms turn is at the midpoint after 150 ms. The last
	 * step lands exactly on the target and, only when a turn is running, ends it with mAnimShift.
	 */
	private final Runnable mAnimStep = new Runnable() {
		@Override
		public void run() {
			float done = Math.min(1f, (SystemClock.uptimeMillis() - mAnimStart) / (float) mAnimDuration);
			showCurl(Math.round(mFromX + done * (mToX - mFromX)), Math.round(mFromY + done * (mToY - mFromY)));
			if (done < 1f) {
				mHandler.postDelayed(this, FRAME_MILLIS);
			} else {
				mAnimating = false;
				if (mTurnDirection != 0) {
					endTurn(mAnimShift);
				}
			}
		}
	};

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMirror = new Matrix();

	public VerticalCurlView(Context pContext) {
		super(pContext);
		mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
		mDefaultCurlX = (int) UiUtils.getPixels(pContext, 30);
		mDefaultCurlY = (int) UiUtils.getPixels(pContext, 40);
		mBackPaint.setColor(0xFFF3F0E8);
		mEdgePaint.setColor(Color.LTGRAY);
		mEdgePaint.setStyle(Paint.Style.STROKE);
	}

	public void setPageProvider(PageProvider pPageProvider) {
		mPageProvider = pPageProvider;
	}

	public void setEventListener(EventListener pEventListener) {
		mEventListener = pEventListener;
	}

	/**
	 * Asks the provider for the current page and the pages before and after it.
	 */
	public void initializePages() {
		// The next and previous pages depend on the current page's id, so the current page has to
		// be fetched first.
		mCurrentPage = mPageProvider.providePage(0, true);
		mNextPage = mPageProvider.providePage(mCurrentPage.pageId, true);
		mPrevPage = mPageProvider.providePage(mCurrentPage.pageId, false);
		invalidate();
	}

	public Page getCurrentPage() {
		return mCurrentPage;
	}

	public boolean isFlipping() {
		return mFlipping;
	}

	/**
	 * Puts the snapshot of pPage on the held page with its id; pLoadingSnapshot goes on held pages
	 * that have none.
	 */
	public void updateSnapshots(Page pPage, Bitmap pLoadingSnapshot) {
		for (Page page : new Page[] { mPrevPage, mCurrentPage, mNextPage }) {
			if (page.pageId == pPage.pageId) {
				page.snapShot = pPage.snapShot;
			} else if (page.snapShot == null) {
				page.snapShot = pLoadingSnapshot;
			}
		}
		invalidate();
	}

	/**
	 * Turns to the next page in one animation; a higher velocity turns faster.
	 */
	public void flipToNextPage(int pVelocity) {
		if (mFlipping) {
			return;
		}
		startTurn(1);
		// A target of twice the height folds the whole page away, as onDraw shows; velocity 2
		// makes the turn take 500 ms.
		animateCurl(0, 2 * getHeight(), FLIP_MILLIS / pVelocity, 1);
	}

	public int getMaxVelocity(int pVelocity1, int pVelocity2) {
		return Math.max(pVelocity1, pVelocity2);
	}

	/**
	 * Draws the page with its bottom right corner lifted by pX leftward and pY upward; (0, 0) is
	 * flat.
	 */
	public void showCurl(int pX, int pY) {
		mCurlX = pX;
		mCurlY = pY;
		invalidate();
	}

	/**
	 * Sets whether a resting page keeps its bottom corner slightly lifted, as a hint to turn it.
	 */
	public void setShowDefaultCurl(boolean pShow) {
		mShowDefaultCurl = pShow;
		// Only a page at rest jumps to its new resting curl; a running turn or animation keeps its
		// course.
		if (!mFlipping && !mAnimating) {
			rest();
		}
	}

	/**
	 * Lifts the corner of the resting page into the hint.
	 */
	public void animateDefaultCurl() {
		if (!mFlipping) {
			animateCurl(mDefaultCurlX, mDefaultCurlY, DEFAULT_CURL_MILLIS, 0);
		}
	}

	public void stopDefaultCurlAnim() {
		if (!mFlipping) {
			mHandler.removeCallbacks(mAnimStep);
			mAnimating = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (!isEnabled()) {
			return false;
		}
		// Positive when the finger has moved up since ACTION_DOWN; on ACTION_DOWN itself the value
		// is not used.
		float rise = mDownY - pEvent.getY();
		switch (pEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = pEvent.getY();
			// A touch that lands mid-turn is refused, so a running animation is not disturbed.
			mDragging = !mFlipping;
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			if (mDragging && (mTurnDirection == 0) && (Math.abs(rise) > mTouchSlop)) {
				startTurn((rise > 0) ? 1 : -1);
			}
			if (mDragging && (mTurnDirection != 0)) {
				// the lifted edge moves twice as far as the finger, the page beneath taking its place
				float curl = (mTurnDirection > 0) ? (2 * rise) : (2 * (getHeight() + rise));
				showCurl(0, (int) Math.max(0, Math.min(2 * getHeight(), curl)));
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && (mTurnDirection != 0)) {
				// a drag shorter than a quarter of the page falls back
				boolean turn = Math.abs(rise) * 4 >= getHeight();
				// A next-page turn goes on to 2 * height, and its fall back returns to 0. A
				// previous-page turn lands at 0, where that page lies flat, and its fall back
				// returns to 2 * height. With height 800, a rise of 200 turns and a rise of 199
				// falls back.
				int toY = ((mTurnDirection > 0) == turn) ? (2 * getHeight()) : 0;
				animateCurl(0, toY, SETTLE_MILLIS, turn ? mTurnDirection : 0);
			}
			boolean dragged = mDragging;
			mDragging = false;
			return dragged;
		}
		return false;
	}

	private void startTurn(int pDirection) {
		// Cancels a running hint animation first, so its last step cannot overwrite the turn's
		// starting curl.
		stopDefaultCurlAnim();
		mFlipping = true;
		mTurnDirection = pDirection;
		// A next-page turn starts flat; a previous-page turn starts with the previous page fully
		// turned away, at 2 * height.
		showCurl(0, (pDirection > 0) ? 0 : (2 * getHeight()));
		mEventListener.onEvent(EVENT_TURN_STARTED, null);
	}

	private void endTurn(int pShift) {
		// Shifting keeps two pages and asks the provider only for the new outer neighbour; a shift
		// of 0 after a fall back keeps all three.
		if (pShift > 0) {
			mPrevPage = mCurrentPage;
			mCurrentPage = mNextPage;
			mNextPage = mPageProvider.providePage(mCurrentPage.pageId, true);
		} else if (pShift < 0) {
			mNextPage = mCurrentPage;
			mCurrentPage = mPrevPage;
			mPrevPage = mPageProvider.providePage(mCurrentPage.pageId, false);
		}
		// mTurnDirection is cleared before rest so the redraw shows the new current page, and
		// mFlipping is cleared before the event so a listener may start the next flip at once.
		mTurnDirection = 0;
		rest();
		mFlipping = false;
		mEventListener.onEvent(EVENT_TURN_ENDED, mCurrentPage);
	}

	private void rest() {
		showCurl(mShowDefaultCurl ? mDefaultCurlX : 0, mShowDefaultCurl ? mDefaultCurlY : 0);
	}

	private void animateCurl(int pToX, int pToY, int pDuration, int pShift) {
		mFromX = mCurlX;
		mFromY = mCurlY;
		mToX = pToX;
		mToY = pToY;
		mAnimDuration = pDuration;
		mAnimShift = pShift;
		// Starting from the present curl lets a new animation continue from wherever the previous
		// one stopped. Removing the pending step keeps only one chain of steps running.
		mAnimStart = SystemClock.uptimeMillis();
		mAnimating = true;
		mHandler.removeCallbacks(mAnimStep);
		mHandler.post(mAnimStep);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// A previous-page turn folds the previous page over the current one; otherwise the current
		// page folds over the next.
		Page turning = (mTurnDirection < 0) ? mPrevPage : mCurrentPage;
		Page beneath = (mTurnDirection < 0) ? mCurrentPage : mNextPage;
		if ((mCurlX == 0) && (mCurlY == 0)) {
			drawPage(pCanvas, turning);
			return;
		}
		// The fold is the perpendicular bisector between the corner and its lifted place: points
		// p with p.u = d, the corner's side having p.u > d.
		float length = (float) Math.sqrt(mCurlX * mCurlX + mCurlY * mCurlY);
		float ux = mCurlX / length;
		float uy = mCurlY / length;
		float d = (getWidth() - mCurlX / 2f) * ux + (getHeight() - mCurlY / 2f) * uy;
		Path turned = getSide(ux, uy, d, 1);

		pCanvas.save();
		pCanvas.clipPath(turned);
		drawPage(pCanvas, beneath);
		pCanvas.restore();
		pCanvas.save();
		pCanvas.clipPath(getSide(ux, uy, d, -1));
		drawPage(pCanvas, turning);
		pCanvas.restore();

		// the back of the turned part, mirrored over the fold
		mMirror.setValues(new float[] { 1 - 2 * ux * ux, -2 * ux * uy, 2 * d * ux, -2 * ux * uy, 1 - 2 * uy * uy,
				2 * d * uy, 0, 0, 1 });
		turned.transform(mMirror);
		pCanvas.drawPath(turned, mBackPaint);
		pCanvas.drawPath(turned, mEdgePaint);
	}

	private void drawPage(Canvas pCanvas, Page pPage) {
		// Filling the clip first leaves white wherever the snapshot does not reach or is still
		// missing.
		pCanvas.drawColor(Color.WHITE);
		if (pPage.snapShot != null) {
			pCanvas.drawBitmap(pPage.snapShot, 0, 0, null);
		}
	}

	/**
	 * The part of the page on one side of the fold: pSide 1 the corner's side, -1 the other.
	 */
	private Path getSide(float pUx, float pUy, float pD, int pSide) {
		float[] xs = { 0, getWidth(), getWidth(), 0 };
		float[] ys = { 0, 0, getHeight(), getHeight() };
		float[] points = new float[10];
		int count = 0;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			float a = pSide * (xs[i] * pUx + ys[i] * pUy - pD);
			float b = pSide * (xs[j] * pUx + ys[j] * pUy - pD);
			if (a >= 0) {
				points[count++] = xs[i];
				points[count++] = ys[i];
			}
			if ((a >= 0) != (b >= 0)) {
				// The signs differ here, so a - b is never 0. t marks where the edge crosses the
				// fold, with 0 at corner i.
				float t = a / (a - b);
				points[count++] = xs[i] + t * (xs[j] - xs[i]);
				points[count++] = ys[i] + t * (ys[j] - ys[i]);
			}
		}
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int k = 2; k < count; k += 2) {
			path.lineTo(points[k], points[k + 1]);
		}
		path.close();
		return path;
	}
}
