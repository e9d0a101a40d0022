/*
 * Shows a calendar as a vertical page-curl view with one page per day, from the first to the last
 * date in the date table, wrapping around at both ends. Each page image is drawn off-screen from a
 * layout into a bitmap. A loading placeholder stands in until a background task builds the real
 * snapshot and swaps it in. A single tap on the ball area starts a rotation timer, and blowing is
 * sensed while it turns. Each reported intensity level both moves a wave image and adds pages for
 * a worker thread to feed, one flip at a time, onto the main thread through a shared handler and
 * the volatile counter mRemainingPagesToFlip. Network results arrive in updateUi, which rebuilds
 * the current page's snapshot.
 */
package com.dalbetix.calendar.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dbydx.application.BaseApplication;
import com.dbydx.compatibility.ViewCompatibility;
import com.dbydx.network.Response;
import com.dbydx.utils.ConnectivityUtils;
import com.dbydx.utils.DateTimeUtils;
import com.dbydx.utils.ToastUtils;
import com.dbydx.utils.UiUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.controller.DatePageController;
import com.dalbetix.calendar.database.DateTable;
import com.dalbetix.calendar.database.ImageTable;
import com.dalbetix.calendar.model.DateModel;
import com.dalbetix.calendar.model.ImageModel;
import com.dalbetix.calendar.receiver.BackgroundTaskReceiver;
import com.dalbetix.calendar.ui.widget.Blow;
import com.dalbetix.calendar.ui.widget.ShareDialogHolder;
import com.dalbetix.calendar.ui.widget.VerticalCurlView;
import com.dalbetix.calendar.ui.widget.VerticalCurlView.Page;
import com.dalbetix.calendar.ui.widget.VerticalCurlView.PageProvider;

import java.util.ArrayList;

/**
 * Implements AnimationListener only for the blow timer's rotation animation; the wave translate
 * animations use their own listeners.
 */
public class DateActivity extends MmtBaseActivity implements OnClickListener, AnimationListener {

    private final static String TAG = "DateActivity";
    private VerticalCurlView mCurlView;

    /**
     * Both are set in initViews from the screen width. The height is three quarters of the width
     * plus 126 dp, and both size the curl area and every snapshot bitmap.
     */
    private int mDatePageWidth, mDatePageHeight;

    /**
     * Today's formatted date; onResume compares it to detect a day change, and
     * createDatePageSnapshot prints it on every page.
     */
    private String mTodaysDateStr;

    private LayoutInflater mInflater;

    private RelativeLayout mBallParent;

    private View mBottomLayout;

    private DateTable mDateTable;
    private ImageTable mImageTable;

    /**
     * Zero means no dialog is open. onCreateDialog sets it to the dialog id, and a response of
     * type 1000 resets it; the default curl animation only plays while it is zero.
     */
    private int mCurrentDialog;

    private DatePageController mPageController;

    /**
     * Limits the no-network toast to one per resume.
     */
    private boolean mNetworkErrorShown;

    /**
     * Set in onResume and consumed once by animateDefaultCurl, so the default curl plays at most
     * once per resume.
     */
    private boolean mShowDefaultCurlAnim;

    /**
     * Placeholder bitmaps for pages whose real snapshot is not ready; rebuilt with one element
     * whenever the day changes.
     */
    private Bitmap[] mLoadingSnapshots;
    private int mLoadingSnapshotIndex;

    /**
     * Volatile because the bulk flip worker thread polls it in busy loops. Here it is written only
     * on the main thread: raised by performPageFlipping, lowered by each flip, and zeroed by a
     * stop or onDestroy.
     */
    private volatile int mRemainingPagesToFlip;

    /**
     * Created on the main thread in onCreate, so everything posted to it runs there: single flips,
     * delayed snapshot checks and velocity changes. onDestroy removes all of it.
     */
    private Handler mBulkFlipQueueHandler;

    /**
     * True between the start and end of the rotation timer; while true, taps, clicks and wave
     * animations are gated by it.
     */
    private boolean mBlowTimerRunning;

    private Animation mBlowTimerAnimation;

    /**
     * The wave image's top in pixels, read in onWindowFocusChanged once layout is done; restored
     * when the timer ends.
     */
    protected int mWaveDefaultMargin;

    /**Queue of Animations for Wave Image.*/
    private ArrayList<Animation> mAnimationQueue;
    private Blow mBlowMeter;
    private TextView mTapToBlowTxv;
    /**
     * Velocity passed to each flip; performPageFlipping raises it and the end of the timer lowers
     * it to 2 and then 1.
     */
    private int mBulkFlipVelocity;
    private View mBlowTimerSemiCircleView;
    private View mWaveImage;
    private AnimationDrawable mWaveAnimation;
    /**
     * Keeps wave translations one at a time; queued ones start only when it is false.
     */
    private boolean isWaveAnimating;
    /**
     * Highest intensity seen since the last zero message; lower levels are ignored until a zero
     * resets it.
     */
    private int mLastBlowFreqLevel;
    /**
     * Runs on the main thread for each page of a bulk flip and is posted by the worker thread once
     * per page.
     */
    private Runnable mRunnableToFlipOnePage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date);

        mCurrentDialog = 0;
        // The broadcast with ACTION_LAUNCH is sent on every creation of this activity.
        Intent launchBG = new Intent(this, BackgroundTaskReceiver.class);
        launchBG.setAction(BackgroundTaskReceiver.ACTION_LAUNCH);
        sendBroadcast(launchBG);

        // The rotation is the blow timer. Its listener is this activity, so onAnimationStart and
        // onAnimationEnd start and stop blow sensing, and fillAfter keeps its end state.
        mBlowTimerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_animation);
        mBlowTimerAnimation.setFillAfter(true);
        mBlowTimerAnimation.setAnimationListener(this);
        mBlowTimerAnimation.setInterpolator(new LinearInterpolator());

        mBlowMeter = new Blow();

        // Bound to the main thread's looper because it is created in onCreate.
        mBulkFlipQueueHandler = new Handler();
        mRunnableToFlipOnePage = new Runnable() {
            @Override
            public void run() {
                // A pending page is taken only when its turn starts here; a stop may have cleared
                // the count already.
                if (!mCurlView.isFlipping() && (mRemainingPagesToFlip > 0)) {
                    mRemainingPagesToFlip--;
                }
                mCurlView.flipToNextPage(mBulkFlipVelocity);
            }
        };
        // The controller's results come back through updateUi.
        mPageController = new DatePageController(this);
        mDateTable = new DateTable((BaseApplication) getApplication());
        mImageTable = new ImageTable((BaseApplication) getApplication());

        // initViews creates mCurlView, which onResume and the touch handlers rely on.
        initViews();

        initGestureDetectors();
    }

    private void initViews() {
        // setOnClickListener for the buttons
        findViewById(R.id.img_deals).setOnClickListener(this);
        findViewById(R.id.img_about_us).setOnClickListener(this);

        mBlowTimerSemiCircleView = findViewById(R.id.ballView);
        mTapToBlowTxv = (TextView) findViewById(R.id.tapButton);
        mWaveImage = findViewById(R.id.img_wave);
        // The wave view's background must be an AnimationDrawable or this cast fails.
        mWaveAnimation = (AnimationDrawable) findViewById(R.id.img_wave).getBackground();
        mAnimationQueue = new ArrayList<Animation>();

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mDatePageWidth = dm.widthPixels;
        // Example: a width of 1080 at density 3 gives 810 + (int)(378 + 0.5) = 1188 pixels of
        // height.
        mDatePageHeight = mDatePageWidth * 3 / 4 + (int) (42 * 3 * dm.density + 0.5);

        RelativeLayout curlAreaRoot = (RelativeLayout) findViewById(R.id.relative_page_curl);
        // The cast needs the curl area's parent to be a RelativeLayout.
        LayoutParams relativeParams = (LayoutParams) curlAreaRoot.getLayoutParams();
        relativeParams.width = mDatePageWidth;
        relativeParams.height = mDatePageHeight;
        curlAreaRoot.setLayoutParams(relativeParams);

        final ImageView imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);

        mCurlView = new VerticalCurlView(this);
        ViewCompatibility.setLayerType(mCurlView, "LAYER_TYPE_SOFTWARE", null);
        mCurlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurlView.setEventListener(new VerticalCurlView.EventListener() {
            @Override
            public void onEvent(final int event, final Object data) {
                // The share icon is hidden while a page turns and shown again once the turn ends.
                if (event == VerticalCurlView.EVENT_TURN_STARTED) {
                    imgShare.setVisibility(View.GONE);
                } else if (event == VerticalCurlView.EVENT_TURN_ENDED) {
                    imgShare.setVisibility(View.VISIBLE);
                    // PageId corresponding to which try to fetch the snapshot
                    final long currentPageId = mCurlView.getCurrentPage().pageId;
                    // The destination text follows every turn, including each turn of a bulk flip.
                    mBulkFlipQueueHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDestination(currentPageId);
                        }
                    });
                    // Image fetches and snapshot builds are started only after the last pending
                    // bulk flip, not for every page passed over.
                    if (mRemainingPagesToFlip <= 0) {
                        // Flipping is over so hopefully now static snapshot will be formed
                        // so use it
                        mBulkFlipQueueHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped if another page became current within the 100 ms.
                                if (mCurlView.getCurrentPage().pageId == currentPageId) {
                                    checkDestinationImage(currentPageId);
                                }
                            }
                        }, 100);
                        // Try to acquire after some more delay
                        mBulkFlipQueueHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Builds the real snapshot only if the page is at rest and still
                                // current after 250 ms.
                                if (!mCurlView.isFlipping()
                                        && (mCurlView.getCurrentPage().pageId == currentPageId)) {
                                    getDatePageSnapshot(currentPageId);
                                }
                            }
                        }, 250);
                    }
                }
            }
        });

        mCurlView.setPageProvider(new PageProvider() {
            // Read once when the provider is built; each stays 0 when getDateModel returns null.
            private final long firstDate;
            private final long lastDate;
            {
                String destinations = "First:";
                // The bounds come from getDateModel(0) and getDateModel(-1), which the log labels
                // first and last.
                DateModel dateModel = mDateTable.getDateModel(0);
                firstDate = (dateModel == null) ? 0 : dateModel.getDateMillis();
                destinations += (dateModel == null) ? "" : dateModel.getDestinationName();
                destinations += ", Last:";
                dateModel = mDateTable.getDateModel(-1);
                lastDate = (dateModel != null) ? dateModel.getDateMillis() : 0;
                destinations += (dateModel == null) ? "" : dateModel.getDestinationName();
                Log.i(TAG, "Destinations. " + destinations);
            }

            @Override
            public Page providePage(final long pCurrentPageId, final boolean pNext) {
                Page page = new Page();

                // A current id of 0 means there is no page yet, so the start is today clamped into
                // the first and last dates. Example: today is earlier than firstDate, so the page
                // becomes firstDate.
                if (pCurrentPageId == 0) {
                    long today = DateTimeUtils.getMidNightMillis(0);
                    if (today < firstDate) {
                        page.pageId = firstDate;
                    } else if (today > lastDate) {
                        page.pageId = lastDate;
                    } else {
                        page.pageId = today;
                    }
                } else if ((pCurrentPageId == firstDate) && !pNext) {
                    page.pageId = lastDate;
                } else if ((pCurrentPageId == lastDate) && pNext) {
                    page.pageId = firstDate;
                } else {
                    // one day forwards or backwards
                    page.pageId = pCurrentPageId + ((pNext ? 1 : -1) * 86400000L);
                }
                // Every new page starts with the placeholder; the real bitmap replaces it later
                // through updateSnapshots.
                page.snapShot = getNextLoadingSnapshot();
                return page;
            }
        });
        // Index 0 draws the curl view beneath the area's other children.
        curlAreaRoot.addView(mCurlView, 0); // adding 0th position is must

    }

    private void initGestureDetectors() {
        mBallParent = (RelativeLayout) findViewById(R.id.ballParent);
        mBottomLayout = findViewById(R.id.linear_bottom_bar);
        // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap stops
        // the flips without also starting the timer.
        final GestureDetector singleDoubleTapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                mBlowTimerSemiCircleView.clearAnimation();
                stopRemainingBulkFlip();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                if (!mBlowTimerRunning) {
                    startAnimation();
                }
                return true;
            }
        });
        mBallParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning true claims the whole touch sequence, so the detector sees every event
                // it needs.
                singleDoubleTapDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset so a missing network is reported again after each resume.
        mNetworkErrorShown = false;
        // Check whether day has changed
        String todaysStr = DateTimeUtils.getFormattedDate(DateTimeUtils.getMidNightMillis(0), "dd MMM yyyy, E");
        // Runs on the first resume and whenever the day has changed. mTodaysDateStr is set first
        // because the placeholder built next prints it.
        if ((mTodaysDateStr == null) || !mTodaysDateStr.equals(todaysStr)) {
            mTodaysDateStr = todaysStr;
            // providePage reads this array, so it is filled before the pages are initialized.
            mLoadingSnapshots = new Bitmap[1];
            mLoadingSnapshots[0] = createDatePageSnapshot(null, R.drawable.interim_desti_image);
            mCurlView.initializePages();
        }

        // The default curl is hidden now; animateDefaultCurl shows it once the first real snapshot
        // is swapped in.
        if (mCurrentDialog == 0) {
            mCurlView.setShowDefaultCurl(false); // still not showing
            mShowDefaultCurlAnim = true;
        }

        // Starts the image fetch, the snapshot build and the text update for the page now shown.
        long dateMillis = mCurlView.getCurrentPage().pageId;
        checkDestinationImage(dateMillis);
        getDatePageSnapshot(dateMillis);
        updateDestination(dateMillis);
    }

    private void updateDestination(final long dateMillis) {
        // An unknown date leaves both text views empty.
        DateModel dateModel = mDateTable.getDateModel(dateMillis);
        String destiName = (dateModel == null) ? "" : dateModel.getDestinationName();
        String visitText = (dateModel == null) ? "" : ("Best time to visit: " + dateModel.getPrefVisitTime());
        ((TextView) findViewById(R.id.txv_destination)).setText(destiName);
        ((TextView) findViewById(R.id.txv_visit_time)).setText(visitText);
    }

    /**
     * When the image bytes are missing from the image table, type 2 data is requested, or a single
     * toast is shown if offline. Type 1 data is requested whenever the network is up, whether or
     * not the image exists.
     */
    private void checkDestinationImage(final long pMidNightMillis) {
        DateModel dateModel = mDateTable.getDateModel(pMidNightMillis);
        if (dateModel != null) {
            // Check if image data already exists in database?
            ImageModel imgModel = mImageTable.getImageModel(dateModel.getImageUrl());
            if ((imgModel == null) || (imgModel.getImgData() == null) || (imgModel.getImgData().length == 0)) {
                // Try to fetch the destination image
                if (ConnectivityUtils.isNetworkEnabled(this)) {
                    mPageController.getData(2, dateModel);
                } else if (!mNetworkErrorShown) {
                    mNetworkErrorShown = true;
                    ToastUtils.showToast(this, getString(R.string.no_network),
                            Toast.LENGTH_LONG);
                }
            }
            if (ConnectivityUtils.isNetworkEnabled(this)) {
                mPageController.getData(1, dateModel);
            }
        }
    }

    /**Gets Snapshots from Array For Loading Pages*/
    private Bitmap getNextLoadingSnapshot() {
        // Advances before reading. With one element, index 0 becomes 1 and wraps back to 0, so the
        // same placeholder is returned each time.
        mLoadingSnapshotIndex++;
        if (mLoadingSnapshotIndex >= mLoadingSnapshots.length) {
            mLoadingSnapshotIndex = 0;
        }
        return mLoadingSnapshots[mLoadingSnapshotIndex];
    }

    private Bitmap getDatePageSnapshot(final long pMidNightMillis) {
        Bitmap bitmap;
        // During a bulk flip no build is started. In both branches the returned bitmap is a
        // placeholder; the callers here ignore it.
        if (mRemainingPagesToFlip > 0) {
            bitmap = getNextLoadingSnapshot();
        } else {
            new AsyncTask<Void, Void, Page>() {
                @Override
                protected Page doInBackground(final Void... params) {
                    Page page = new Page();
                    page.pageId = pMidNightMillis;
                    DateModel dateModel = mDateTable.getDateModel(page.pageId);
                    if (dateModel != null) {
                        ImageModel imgModel = mImageTable.getImageModel(dateModel.getImageUrl());
                        dateModel.setImageModel(imgModel);
                        // If the page changed while the data loaded, no bitmap is built and the
                        // page goes back with a null snapshot.
                        if (page.pageId != mCurlView.getCurrentPage().pageId) {
                            Log.i(TAG, "Page changed bfore creating snapshot.");
                        } else {
                            page.snapShot = createDatePageSnapshot(dateModel, 0);
                        }
                    }

                    return page;
                }

                @Override
                protected void onPostExecute(final Page result) {
                    // The swap happens only for a built bitmap, but animateDefaultCurl is tried
                    // either way.
                    if (result.snapShot != null) {
                        mCurlView.updateSnapshots(result, getNextLoadingSnapshot());
                    }
                    animateDefaultCurl();
                    super.onPostExecute(result);
                }
            }.execute();
            bitmap = getNextLoadingSnapshot();
        }
        return bitmap;
    }

    private void animateDefaultCurl() {
        // Runs once per resume and only while no dialog is open.
        if ((mShowDefaultCurlAnim) && (mCurrentDialog == 0)) {
            mShowDefaultCurlAnim = false;
            mCurlView.animateDefaultCurl();
            mCurlView.setShowDefaultCurl(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The default curl is stopped and the page flattened whenever the activity leaves the
        // foreground.
        mCurlView.stopDefaultCurlAnim();
        mCurlView.showCurl(0, 0);
    }

    /**
     * A non-zero pDestiImageResId builds a placeholder from that drawable. Zero builds a page from
     * pDateModel, which is then dereferenced and so must not be null.
     */
    private Bitmap createDatePageSnapshot(final DateModel pDateModel, final int pDestiImageResId) {

        Bitmap bitmap;
        try {
            byte[] imgData = null;
            View datePageRootView = mInflater.inflate(R.layout.date_page_view, null);

            RelativeLayout destiImgRoot = (RelativeLayout) datePageRootView.findViewById(R.id.relative_desti_img_root);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) destiImgRoot
                    .getLayoutParams();
            linearParams.width = mDatePageWidth;
            // The image area is 4:3 of the page width; a width of 1080 gives 810.
            linearParams.height = mDatePageWidth * 3 / 4;
            destiImgRoot.setLayoutParams(linearParams);
            ((TextView) datePageRootView.findViewById(R.id.txvw_date)).setText(mTodaysDateStr);

            Bitmap destiBitmap = null;

            ImageView destiImg = (ImageView) datePageRootView.findViewById(R.id.img_destination);
            TextView descripTxv = (TextView) datePageRootView.findViewById(R.id.txv_description);

            // used for showing loading pages
            if (pDestiImageResId != 0) {
                destiImg.setImageResource(pDestiImageResId);
                // The second call clears the first, so placeholder pages end with an empty
                // description.
                descripTxv.setText("Getting details...");
                descripTxv.setText("");
            } else {
                // used for date pages
                if (pDateModel.getImageModel() != null) {
                    imgData = pDateModel.getImageModel().getImgData();
                }
                // Without image bytes, the page uses the interim image but still shows the model's
                // description.
                if ((imgData == null) || (imgData.length == 0)) {
                    destiImg.setImageResource(R.drawable.interim_desti_image);
                    descripTxv.setText(pDateModel.getDescription());
                } else {
                    destiBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    destiImg.setImageBitmap(destiBitmap);
                    descripTxv.setText(pDateModel.getDescription());
                }
            }
            bitmap = UiUtils.getBitmapFromView(datePageRootView, mDatePageWidth, mDatePageHeight);
            // The decoded image is freed once the page bitmap has been produced.
            if (destiBitmap != null) {
                destiBitmap.recycle();
            }

        } catch (Throwable error) {
            Log.e(TAG, "createDatePageSnapshot()", error);
            bitmap = getNextLoadingSnapshot();
        }

        return bitmap;
    }

    @Override
    protected void updateUi(final Response response) {
        // Types 2 and 5 carry the DateModel that was requested, and the snapshot is rebuilt if its
        // date is still the current page. Type 1000 clears the dialog state and plays the default
        // curl.
        switch (response.getDataType()) {
            case 2:
            case 5:

                final DateModel dateModel = (DateModel) response.getRequestData();
                new AsyncTask<Void, Void, Page>() {
                    @Override
                    protected Page doInBackground(final Void... params) {
                        Page page = new Page();
                        // The page is matched by the model's own date in milliseconds.
                        page.pageId = dateModel.getDateMillis();
                        if (page.pageId != mCurlView.getCurrentPage().pageId) {
                            Log.i(TAG, "ImageData received after page changed.");
                        } else {
                            page.snapShot = createDatePageSnapshot(dateModel, 0);
                        }
                        return page;
                    }

                    @Override
                    protected void onPostExecute(final Page result) {
                        if (result.snapShot != null) {
                            mCurlView.updateSnapshots(result, getNextLoadingSnapshot());
                        }
                        animateDefaultCurl();
                        super.onPostExecute(result);
                    }
                }.execute();
                break;
            case 1000:
                mCurrentDialog = 0;
                mCurlView.animateDefaultCurl();
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Heights are only known after layout, which is why this work happens on window focus.
        LayoutParams params = (LayoutParams) mBallParent.getLayoutParams();

        // A negative bottom margin of half its height pushes the ball area halfway below the
        // bottom edge.
        params.setMargins(0, 0, 0, -(mBallParent.getHeight() / 2));
        mBallParent.setLayoutParams(params);
        
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.relative_root_date_activity);
        LinearLayout layout_pages_border = (LinearLayout) findViewById(R.id.linear_pages_border);
        RelativeLayout.LayoutParams bottom_layout_params = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        // The bottom bar takes whatever height is left. Example: a 1920 root, 1188 page and 60
        // border give 672.
        bottom_layout_params.height = rootLayout.getHeight() - mDatePageHeight - layout_pages_border.getHeight();
        mBottomLayout.setLayoutParams(bottom_layout_params);
        
        // The wave's laid-out top becomes its rest position for the blow timer.
        mWaveDefaultMargin = mWaveImage.getTop();
    }

    public void startAnimation() {
        mBlowTimerSemiCircleView.startAnimation(mBlowTimerAnimation);
    }

    @Override
    public void onClick(final View v) {
        // Clicks do nothing while the timer runs or bulk flips are pending.
        if (!mBlowTimerRunning && (mRemainingPagesToFlip <= 0)) {
            Intent i;

            switch (v.getId()) {
                case R.id.img_share:
                    // The curl is stopped and flattened before the share dialog opens.
                    mCurlView.stopDefaultCurlAnim();
                    mCurlView.showCurl(0, 0);
                    // Id 1 makes onCreateDialog build the share dialog.
                    showDialog(1);
                    break;
                case R.id.img_about_us:
                    i = new Intent(this, AboutUsActivity.class);
                    startActivity(i);
                    break;

                case R.id.img_deals:
                    i = new Intent(this, BreakOutActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.hold);
                    break;
            }
        }
    }

    /**
     * Starts each session fresh, so the first level reported is never ignored.
     */
    private void startBlowing() {
        mLastBlowFreqLevel = 0;
        // Created here, on the main thread, so blow messages are handled alongside the flips.
        mBlowMeter.startBlowing(new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Messages that arrive while the activity is finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                super.handleMessage(msg);
                // A non-zero level queues flips, while zero resets the level so the next blow
                // counts fresh; the wave moves in both cases.
                if (msg.arg1 != 0) {
                    performPageFlipping(msg.arg1);
                } else {
                    mLastBlowFreqLevel = 0;
                }
                updateWaveViewPostion(msg.arg1);
            }
        });
    }

    /**
     * Update the Y position of the WaveImage.
     * 
     * @param freqLevel
     *            Frequency Level.
     */
    private void updateWaveViewPostion(final int freqLevel) {
        int updateYPosition = 0;

        // The tag holds the wave's latest target top margin in pixels as a string; it starts at
        // the rest position.
        if (mWaveImage.getTag() == null) {
            mWaveImage.setTag(String.valueOf(mWaveDefaultMargin));
        }

        // Now update the Y Position from the last intensity.
        switch (freqLevel) {
            case Blow.IGNORE_INTENSITY:
                updateYPosition = 50;
                break;
            case Blow.INTENSITY_LEVEL_1:
                updateYPosition = 45;
                break;
            case Blow.INTENSITY_LEVEL_2:
                updateYPosition = 45;
                break;
            case Blow.INTENSITY_LEVEL_3:
                updateYPosition = 40;
                break;
            case Blow.INTENSITY_LEVEL_4:
                updateYPosition = 35;
                break;
            case Blow.INTENSITY_LEVEL_5:
                updateYPosition = 30;
                break;
            default: break;
        }
        // Now according to the density update the value.
        updateYPosition = getPixelsForDP(updateYPosition);

        // Example: a tag of 150 and level 3 at density 3 gives a target of 120, a move of -30
        // pixels and a duration of 1500 ms.
        int currentPosition = Integer.parseInt(mWaveImage.getTag().toString());
        if (updateYPosition != currentPosition) {
            // Understand the YTo and Y From Coordinates of the Animation
            // do not change the XTo, XFrom
            TranslateAnimation translate = new TranslateAnimation(0, 0, 0, (updateYPosition - currentPosition));

            translate.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                    isWaveAnimating = true;
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // The margin comes from the tag, which holds the most recently queued target,
                    // and the animation is then cleared so the view rests at that margin.
                    LayoutParams params = (LayoutParams) mWaveImage.getLayoutParams();

                    // Setting new Position
                    float dy = mWaveDefaultMargin;
                    try {
                        dy = Float.parseFloat(mWaveImage.getTag().toString());
                    } catch (Exception e) {
                        Log.e(TAG, "Wave Tanslate Anim End: " + dy);
                    }
                    int updateTopMargin = (int) Math.ceil(dy);
                    params.topMargin = updateTopMargin;
                    mWaveImage.setLayoutParams(params);
                    mWaveImage.clearAnimation();
                    isWaveAnimating = false;
                    // Chains to the next queued move.
                    processWaveAnimationQueue();
                }
            });

            translate.setInterpolator(new LinearInterpolator());
            // Set before the move runs, so the next level is measured from this target even while
            // earlier moves are still queued.
            mWaveImage.setTag(String.valueOf(updateYPosition));
            // 50 ms per pixel moved.
            translate.setDuration(Math.abs((updateYPosition - currentPosition)) * 50);
            mAnimationQueue.add(translate);
            processWaveAnimationQueue();
        }

    }

    private void processWaveAnimationQueue() {
        // Moves start only while the timer runs; after it ends the queue is cleared.
        if (mBlowTimerRunning && (mAnimationQueue.size() != 0) && !isWaveAnimating) {
            Animation anim = mAnimationQueue.remove(0);
            mWaveImage.startAnimation(anim);
        }
    }

    /**
     * Converts dp to px for the given density
     * 
     * @param dp
     *            The incoming value in dp
     * @return The converted value in px
     */
    private int getPixelsForDP(final int dp) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float dpToPxRatio = dm.density;
        // Rounds up; for example, 45 dp at density 1.5 gives ceil(67.5) = 68.
        int pixels = (int) Math.ceil(dp * dpToPxRatio);
        return pixels;
    }

    private void performPageFlipping(final int freqLevel) {
        // Levels lower than the last are ignored; levels 3 then 2 add pages only for the 3.
        if (freqLevel >= mLastBlowFreqLevel) {
            mLastBlowFreqLevel = freqLevel;
            final int pagesToFlip = getPagesToFlip(freqLevel);
            if (pagesToFlip > 0) {
                // Checked before the increment: a worker starts only when none is running, and a
                // running worker picks up the added pages.
                boolean wasFlipping = (mRemainingPagesToFlip > 0);
                mRemainingPagesToFlip += pagesToFlip;
                // Example: 4 pending plus 3 new gives 7 pages and velocity 3; getMaxVelocity then
                // picks between this and the current velocity.
                int requiredVelocity = getFlipVelocity(mRemainingPagesToFlip);
                mBulkFlipVelocity = mCurlView.getMaxVelocity(mBulkFlipVelocity, requiredVelocity);
                if (!wasFlipping) {
                    mCurlView.setShowDefaultCurl(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker posts one flip to the main thread, then waits for that
                            // flip to start and finish before posting the next. It runs while
                            // mRemainingPagesToFlip is positive, which each flip lowers and
                            // stopRemainingBulkFlip and onDestroy set to 0.
                            while (mRemainingPagesToFlip > 0) {
                                mBulkFlipQueueHandler.post(mRunnableToFlipOnePage);
                                while (!mCurlView.isFlipping() && (mRemainingPagesToFlip > 0)) {}
                                while (mCurlView.isFlipping()) {}
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Clearing the count ends the worker's loop and makes the single-flip runnable stop taking
     * pages.
     */
    private void stopRemainingBulkFlip() {
        if (mRemainingPagesToFlip > 0) {
            mRemainingPagesToFlip = 0;
        }
        // The default curl is turned back on after every stop, even when nothing was pending.
        mCurlView.setShowDefaultCurl(true);
    }

    /**
     * Levels 1 to 5 map to 1 to 5 pages; any other level, such as the ignore level, gives 0.
     */
    private int getPagesToFlip(final int freqLevel) {
        int pages = 0;
        switch (freqLevel) {
            case Blow.INTENSITY_LEVEL_1:
                pages = 1;
                break;
            case Blow.INTENSITY_LEVEL_2:
                pages = 2;
                break;
            case Blow.INTENSITY_LEVEL_3:
                pages = 3;
                break;
            case Blow.INTENSITY_LEVEL_4:
                pages = 4;
                break;
            case Blow.INTENSITY_LEVEL_5:
                pages = 5;
                break;
            default: break;
        }
        return pages;
    }

    /**
     * Up to 5 pages gives 2, 6 to 10 gives 3, and more gives 4.
     */
    private int getFlipVelocity(final int pTotalPagesToFlip) {
        int flipVelocity;
        if (pTotalPagesToFlip <= 5) {
            flipVelocity = 2;
        } else if (pTotalPagesToFlip <= 10) {
            flipVelocity = 3;
        } else {
            flipVelocity = 4;
        }
        return flipVelocity;
    }

    private void stopBlowing() {
        mBlowMeter.stopBlowing();
    }

    /**
     * When the timer ends, the wave returns to rest and is hidden, and the curl view is enabled
     * again. Velocity drops to 2 at once and to 1 after a second, and any pages still pending are
     * cancelled after two seconds.
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        mBlowTimerRunning = false;
        mAnimationQueue.clear();
        mWaveImage.clearAnimation();
        mWaveImage.setVisibility(View.INVISIBLE);
        mWaveAnimation.stop();
        LayoutParams params = (LayoutParams) mWaveImage.getLayoutParams();
        params.topMargin = mWaveDefaultMargin;
        mWaveImage.setLayoutParams(params);
        mWaveImage.setTag(null);
        mCurlView.setEnabled(true);
        slowDownBulkFlipVelocity(2, 0);
        slowDownBulkFlipVelocity(1, 1000);
        mBulkFlipQueueHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRemainingBulkFlip();
            }
        }, 2000);
        mTapToBlowTxv.setVisibility(View.VISIBLE);
        mBottomLayout.setEnabled(true);
        stopBlowing();
    }

    /**
     * Posted so the change lands on the main thread in order with the queued flips.
     */
    private void slowDownBulkFlipVelocity(final int pVelocity, long pDelayMillis) {
        mBulkFlipQueueHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBulkFlipVelocity = pVelocity;
            }
        }, pDelayMillis);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {
        // Blow sensing starts as the timer begins, and the curl view and bottom bar are disabled
        // for its length.
        startBlowing();
        mBlowTimerRunning = true;
        mTapToBlowTxv.setVisibility(View.INVISIBLE);
        mBottomLayout.setEnabled(false);
        mCurlView.setEnabled(false);
        mWaveImage.setVisibility(View.VISIBLE);
        mWaveAnimation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBlowMeter.stopBlowing();
        // Clears pending flips, delayed snapshot checks and velocity changes together.
        mBulkFlipQueueHandler.removeCallbacksAndMessages(null);
        // The queued flip is gone, so the bulk flip thread must stop waiting for it.
        mRemainingPagesToFlip = 0;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        // Set for any id, so the default curl stays suppressed until a response of type 1000
        // resets it.
        mCurrentDialog = id;
        switch (id) {
            case 1:
                DateModel dateModel = null;
                try {
                    // If this lookup throws, dateModel is still null, so the switch is left and no
                    // dialog is returned.
                    dateModel = mDateTable.getDateModel(mCurlView.getCurrentPage().pageId);
                } catch (Exception e) {
                    if (dateModel == null) {
                        dialog = null;
                        break;
                    }
                }
                ShareDialogHolder shareDialogHolder = new ShareDialogHolder(this);
                dialog = shareDialogHolder.getDialog();
                shareDialogHolder.setDateModel(dateModel);
                View activityRootView = findViewById(R.id.relative_root_date_activity);
                View pageBordersArea = findViewById(R.id.linear_pages_border);
                // The dialog animation covers the page border area and the bottom bar.
                int heightToOverlap = pageBordersArea.getHeight() + mBottomLayout.getHeight();                
                shareDialogHolder.setActivityAnimDetails(activityRootView, heightToOverlap);
                shareDialogHolder.showDialog(ShareDialogHolder.MODE_SHARE);

                break;
            default: break;
        }
        return dialog;
    }
}
