/*
 * Shows break-out entries for one year in a list next to a column of twelve month labels, and
 * keeps the two in step. On resume, a reference midnight comes from the launching intent or from
 * today. Rows are then loaded from BreakOutTable for that midnight and filtered to its year.
 * Months before the reference month are disabled and the reference month is selected. Choosing a
 * month scrolls the list to that month's first entry, and a manual scroll moves the highlight to
 * the first visible entry's month. A one-shot flag stops a month-driven scroll from being read
 * back as a manual one. Tapping an entry opens a share dialog placed using the space below that
 * row.
 */
package com.dalbetix.calendar.ui.activity;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dbydx.application.BaseApplication;
import com.dbydx.model.IModel;
import com.dbydx.network.Response;
import com.dbydx.utils.DateTimeUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.database.BreakOutTable;
import com.dalbetix.calendar.model.BreakOutModel;
import com.dalbetix.calendar.receiver.BackgroundTaskReceiver;
import com.dalbetix.calendar.ui.adapter.BreakOutAdapter;
import com.dalbetix.calendar.ui.widget.ShareDialogHolder;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Represents the Break Out screen of the app.
 *
 */
public class BreakOutActivity extends MmtBaseActivity implements
		View.OnClickListener {

	/**
	 * Full query result, not filtered by year; the scroll listener and scrollBreakOutsList index
	 * into this list, while the adapter gets only the current-year subset.
	 */
	private ArrayList<IModel> mBreakOutsList;
	private ListView mBreakOutListView;
	private BreakOutAdapter mBreakOutAdapter;
	private ImageView back;
	/**
	 * Month label view ids in calendar order, so index 0 is January; month indices from models and
	 * Calendar.MONTH are used directly as positions here.
	 */
	private int[] mMonthTxvIds;
	/**
	 * Holds -1 until the first selection, so the first selectMonth has no previous label to clear;
	 * otherwise it is 0..11.
	 */
	private int mSelectedMonthIndex;
	/**
	 * Reference midnight in milliseconds; it decides which rows load, which year is shown and
	 * which months are disabled.
	 */
	private long mTodaysMidNightMillis;
	/**
	 * One-shot flag set just before a month-driven setSelection so that onScroll ignores the
	 * scroll that follows.
	 */
	private boolean mScrolledByMonthSelection;
	/**
	 * Pixels between the bottom of the last tapped row and the bottom of the screen, passed to the
	 * share dialog.
	 */
	private int mHeightToOverlap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_break_out);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mBreakOutListView = (ListView) findViewById(R.id.listview_breakouts);
		mBreakOutAdapter = new BreakOutAdapter(this);
		mBreakOutListView.setAdapter(mBreakOutAdapter);

		// display screen height in pixel
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int screenHeight = dm.heightPixels;

		mBreakOutListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mBreakOutListView.smoothScrollToPosition(position);
						Rect rect = new Rect();

						// Get the visible coordinates of the clicked item
						view.getGlobalVisibleRect(rect);
						// Example: with a 1920 px screen and a row ending at y = 1200, 720 px
						// remain below the row.
						mHeightToOverlap = screenHeight - rect.bottom;
						showDialog(1);
					}
				});

		mBreakOutListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			/**
			 * Check if it is not scrolled via month clicks. If not, means user
			 * scrolled manually so change the month selection accordingly.
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The flag is cleared on the first callback after the month-driven jump, so only
				// that one scroll is skipped.
				if (mScrolledByMonthSelection) {
					mScrolledByMonthSelection = false;
				} else {
					try {
						// Failures such as a still-null list or an out-of-range position are only
						// logged, and the selection stays as it was.
						BreakOutModel firstVisibleModel = (BreakOutModel) mBreakOutsList
								.get(firstVisibleItem);
						// If month index of first model doesn't match selection
						// index then change month selection
						if (firstVisibleModel.getMonthIndex() != mSelectedMonthIndex) {
							// Passing false moves only the highlight, because the list is already
							// where the user scrolled it.
							selectMonth(firstVisibleModel.getMonthIndex(),
									false);
						}
					} catch (Exception e) {
						Log.e("BreakOutActivity", "onScroll", e);
					}
				}
			}
		});

		mMonthTxvIds = new int[] { R.id.month_jan_txt, R.id.month_feb_txt,
				R.id.month_mar_txt, R.id.month_apr_txt, R.id.month_may_txt,
				R.id.month_jun_txt, R.id.month_jul_txt, R.id.month_aug_txt,
				R.id.month_sep_txt, R.id.month_oct_txt, R.id.month_nov_txt,
				R.id.month_dec_txt };

		// Runs once in onCreate and sizes the month column from the display as measured at that
		// moment.
		setMonthListLayoutHeight();

		// Initialize state for selected month
		mSelectedMonthIndex = -1;
		mTodaysMidNightMillis = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The alarm time extra is read as the reference midnight.
		if (getIntent().getExtras() != null) {
			// If extras exist but lack this key, Bundle.getLong returns 0.
			mTodaysMidNightMillis = getIntent().getExtras().getLong(BackgroundTaskReceiver.EXTRA_ALARM_TIME);
			
		} else {
			// If date value is not passed then use current 00:00 time.
			mTodaysMidNightMillis = DateTimeUtils.getMidNightMillis(0);
		}

		// The list must be loaded first, because setMonthButtonStates ends in selectMonth, which
		// may scroll it.
		refreshBreakOutsList();
		setMonthButtonStates();
	}

	private void setMonthButtonStates() {
		// Enable all months button first
		for (int i = 0; i < mMonthTxvIds.length; i++) {
			// Everything is re-enabled first because the reference month can change between
			// resumes.
			findViewById(mMonthTxvIds[i]).setEnabled(true);
		}

		// Set the current month as currently selected month.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTodaysMidNightMillis);
		// Example: a reference date in April gives 3, so labels 0 to 2 (January to March) are
		// disabled.
		int monthToSelect = calendar.get(Calendar.MONTH);

		// Disable previous months buttons
		for (int i = 0; i < monthToSelect; i++) {
			findViewById(mMonthTxvIds[i]).setEnabled(false);
		}
		// If this month is already selected from an earlier resume, selectMonth does nothing and
		// the list is not rescrolled.
		selectMonth(monthToSelect);
	}

	private void refreshBreakOutsList() {
		// Refresh BreakOuts list and set the adapter data
		BreakOutTable breakOutTable = new BreakOutTable(
				(BaseApplication) getApplication());
		mBreakOutsList = breakOutTable
				.getRemainingBreakOuts(mTodaysMidNightMillis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(mTodaysMidNightMillis);
		ArrayList<IModel> dataToShow = new ArrayList<IModel>();

		// Show only the models which belong to the current year.
		for (IModel model : mBreakOutsList) {
			BreakOutModel breakOutModel = (BreakOutModel) model;
			Calendar modelTime = Calendar.getInstance();
			modelTime.setTimeInMillis(breakOutModel.getPeriodStart());
			// Example: with a reference in 2023, a row starting in January 2024 is dropped from
			// the displayed list but stays in mBreakOutsList.
			if (modelTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				dataToShow.add(model);
			}
		}

		mBreakOutAdapter.setData(dataToShow);
		mBreakOutAdapter.notifyDataSetChanged();
	}

	@Override
	protected void updateUi(Response pResponse) {
	}

	/****
	 * Set the Month List Layout Height
	 ****/
	private void setMonthListLayoutHeight() {
		Rect rectgle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight = rectgle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		// The space between the status bar and the content view's top is treated as the title bar
		// height.
		int titleBarHeight = contentViewTop - StatusBarHeight;

		Display display = getWindowManager().getDefaultDisplay();
		// A negative reported height is clamped to 0.
		int display_height = display.getHeight() < 0 ? 0 : display.getHeight();

		int headerHeightInDp = 134;
		int headerHeightpx = convertdpToPx(headerHeightInDp);

		// Example: at density 2.0, a 1280 px display with a 50 px title bar gives 1280 - 50 - 268
		// = 962 px.
		int total_height = display_height - titleBarHeight - headerHeightpx;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(convertdpToPx(50), total_height);

		param.addRule(RelativeLayout.BELOW, R.id.txv_list_header);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		int margin = convertdpToPx(10);

		param.rightMargin = param.bottomMargin = param.topMargin = margin;

		LinearLayout months_list_layout = (LinearLayout) findViewById(R.id.months_list_layout);
		months_list_layout.setLayoutParams(param);
	}

	private int convertdpToPx(int dpUnit) {
		int pxUnit;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float logicalDensity = metrics.density;
		// Rounds to the nearest pixel; 10 dp at density 1.5 gives (int)(15 + 0.5) = 15.
		pxUnit = (int) (dpUnit * logicalDensity + 0.5);
		return pxUnit;
	}

	@Override
	public void onBackPressed() {
		finish();
		// This custom transition applies only to the system back key; the back image calls the
		// superclass method directly.
		overridePendingTransition(R.anim.hold, R.anim.slide_bottom_to_top);
	}

	@Override
	public void onClick(View pClickSource) {
		switch (pClickSource.getId()) {
		case R.id.back:
			// Calls the superclass directly, so this class's onBackPressed and its transition are
			// skipped.
			super.onBackPressed();
			break;
		case R.id.month_jan_txt:
			// Month indices are zero-based, matching Calendar.MONTH.
			selectMonth(0);
			break;
		case R.id.month_feb_txt:
			selectMonth(1);
			break;
		case R.id.month_mar_txt:
			selectMonth(2);
			break;
		case R.id.month_apr_txt:
			selectMonth(3);
			break;
		case R.id.month_may_txt:
			selectMonth(4);
			break;
		case R.id.month_jun_txt:
			selectMonth(5);
			break;
		case R.id.month_jul_txt:
			selectMonth(6);
			break;
		case R.id.month_aug_txt:
			selectMonth(7);
			break;
		case R.id.month_sep_txt:
			selectMonth(8);
			break;
		case R.id.month_oct_txt:
			selectMonth(9);
			break;
		case R.id.month_nov_txt:
			selectMonth(10);
			break;
		case R.id.month_dec_txt:
			selectMonth(11);
			break;
		default:
			break;
		}
	}

	private void selectMonth(int pIndex) {
		selectMonth(pIndex, true);
	}

	private void selectMonth(int pIndex, boolean pScrollList) {
		// Re-selecting the current month does nothing, including no scroll.
		if (mSelectedMonthIndex != pIndex) {
			if (mSelectedMonthIndex != -1) {
				findViewById(mMonthTxvIds[mSelectedMonthIndex])
						.setSelected(false);
			}

			// pIndex must be 0..11, or the array access throws.
			findViewById(mMonthTxvIds[pIndex]).setSelected(true);
			mSelectedMonthIndex = pIndex;

			if (pScrollList) {
				scrollBreakOutsList(pIndex);
			}
		}
	}

	private void scrollBreakOutsList(int pMonthIndex) {
		// If no model of the month is found, the index ends at the list size.
		int modelIndex;
		// If no model has the month, modelIndex ends at size(); for example, with 5 rows and no
		// match, setSelection(5) is called.
		for (modelIndex = 0; modelIndex < mBreakOutsList.size(); modelIndex++) {
			BreakOutModel breakOutModel = (BreakOutModel) mBreakOutsList.get(modelIndex);
			if (pMonthIndex == breakOutModel.getMonthIndex()) {
				break;
			}
		}

		// Set before setSelection so that the onScroll it triggers sees the flag.
		mScrolledByMonthSelection = true; //To prevent modification in month index while this scroll.
		mBreakOutListView.setSelection(modelIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 1 comes from the item click handler.
		case 1:
			ShareDialogHolder shareDialogHolder = new ShareDialogHolder(this);
			dialog = shareDialogHolder.getDialog();
			View activityRootView = findViewById(R.id.activity_root_linear);
			shareDialogHolder.setActivityAnimDetails(activityRootView,
					mHeightToOverlap);
			shareDialogHolder
					.showDialog(ShareDialogHolder.MODE_QUERY);
			break;
		}
		// Null for any id other than 1.
		return dialog;
	}
}
