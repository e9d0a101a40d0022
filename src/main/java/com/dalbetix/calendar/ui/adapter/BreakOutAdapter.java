/*
 * Binds a list of breakout models to list rows. getView inflates list_item_breakout only when no
 * recycled row is offered, and caches the row's subviews in a ViewHolder stored as the view tag.
 * Each bind shows or hides the title. It then switches layout on isEvent: plain rows hide the date
 * block and get a white background. Event rows show start and end dates, event name and date, and
 * hide the deal views. setData only swaps the list reference and does not call
 * notifyDataSetChanged itself.
 */
package com.dalbetix.calendar.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbydx.model.IModel;
import com.dbydx.utils.DateTimeUtils;
import com.dbydx.utils.StringUtils;
import com.dbydx.utils.UiUtils;
import com.dalbetix.calendar.R;
import com.dalbetix.calendar.model.BreakOutModel;

import java.util.ArrayList;

/**
 * Custom breakout ListAdapter for listview
 */
public class BreakOutAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Typed as IModel, but getView casts every entry to BreakOutModel. Any other type throws
	 * inside getView's try and leaves the row as it was.
	 */
	private ArrayList<IModel> mBreakOutsList;

	public BreakOutAdapter(Activity pActivity) {
		this.mActivity = pActivity;
		mInflater = (LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<IModel> pBreakOutsList) {
		mBreakOutsList = pBreakOutsList;
	}

	@Override
	public int getCount() {
		// Before setData, or after setData(null), the list shows no rows.
		return mBreakOutsList == null ? 0 : mBreakOutsList.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// An out-of-range position or a null list returns null instead of throwing.
			item = mBreakOutsList.get(position);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the layout_ attributes on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.list_item_breakout, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.breakoutRoot = convertView.findViewById(R.id.linear_breakout_root);

			holder.exTitleRoot = convertView.findViewById(R.id.linear_excluding_title);
			holder.txvBreakOutTitle = (TextView) convertView.findViewById(R.id.txv_breakout_title);
			holder.txvStartMonth = (TextView) convertView.findViewById(R.id.txv_start_month);
			holder.txvStartDate = (TextView) convertView.findViewById(R.id.txv_start_date);
			holder.txvStartDay = (TextView) convertView.findViewById(R.id.txv_start_day);
			holder.txvEndMonth = (TextView) convertView.findViewById(R.id.txv_end_month);
			holder.txvEndDate = (TextView) convertView.findViewById(R.id.txv_end_date);
			holder.txvEndDay = (TextView) convertView.findViewById(R.id.txv_end_day);
			holder.txvEventDayDate = (TextView) convertView.findViewById(R.id.txv_event_date);
			holder.txvEventName = (TextView) convertView.findViewById(R.id.txv_event_name);
			holder.viewDealDvdr = convertView.findViewById(R.id.secondDividerView);
			holder.imgDeal = (ImageView) convertView.findViewById(R.id.img_breakout_deal);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An exception in binding is logged, and the partly updated row is still returned.
		try {
			BreakOutModel breakOutModel = (BreakOutModel) mBreakOutsList.get(position);

			String description = breakOutModel.getTitle();
			// Visibility is set in both branches because recycled rows keep whatever state their
			// previous item left.
			if (StringUtils.isNullOrEmpty(description)) {
				holder.txvBreakOutTitle.setVisibility(View.GONE);
			} else {
				holder.txvBreakOutTitle.setVisibility(View.VISIBLE);
				holder.txvBreakOutTitle.setText(description);
			}

			if (!breakOutModel.isEvent()) {
				holder.exTitleRoot.setVisibility(View.GONE);
				holder.breakoutRoot.setBackgroundColor(Color.WHITE);
				// Padding is reset in each branch for the same reason. Plain rows get top padding
				// only, and event rows get left, right and bottom padding.
				int topPad = (int) UiUtils.getPixels(mActivity, 5);
				holder.txvBreakOutTitle.setPadding(0, topPad, 0, 0);
			} else {
				holder.exTitleRoot.setVisibility(View.VISIBLE);

				holder.breakoutRoot.setBackgroundResource(R.drawable.common_white_rect_shape);
				int exTopPad = (int) UiUtils.getPixels(mActivity, 6);
				holder.txvBreakOutTitle.setPadding(exTopPad, 0, exTopPad, exTopPad);

				long startTime = breakOutModel.getPeriodStart();
				// The same start timestamp is formatted three times with the patterns MMM, dd and
				// E, one per TextView. The end timestamp is handled the same way below.
				holder.txvStartMonth.setText(DateTimeUtils.getFormattedDate(startTime, "MMM"));
				holder.txvStartDate.setText(DateTimeUtils.getFormattedDate(startTime, "dd"));
				holder.txvStartDay.setText(DateTimeUtils.getFormattedDate(startTime, "E"));

				long endTime = breakOutModel.getPeriodEnd();
				holder.txvEndMonth.setText(DateTimeUtils.getFormattedDate(endTime, "MMM"));
				holder.txvEndDate.setText(DateTimeUtils.getFormattedDate(endTime, "dd"));
				holder.txvEndDay.setText(DateTimeUtils.getFormattedDate(endTime, "E"));

				String eventName = breakOutModel.getEventName();
				if (StringUtils.isNullOrEmpty(eventName)) {
					holder.txvEventName.setVisibility(View.GONE);
				} else {
					holder.txvEventName.setVisibility(View.VISIBLE);
					holder.txvEventName.setText(eventName);
				}

				String eventDate = breakOutModel.getEventDate();
				if (StringUtils.isNullOrEmpty(eventDate)) {
					holder.txvEventDayDate.setVisibility(View.GONE);
				} else {
					holder.txvEventDayDate.setVisibility(View.VISIBLE);
					holder.txvEventDayDate.setText(eventDate);
				}

				// Only event rows touch the deal divider and image. Plain rows leave them at
				// whatever visibility the layout or an earlier bind set.
				holder.viewDealDvdr.setVisibility(View.GONE);
				holder.imgDeal.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			Log.e("BreakOutAdapter", "getView(" + position + ")", e);
		}
		return convertView;
	}

	/**
	 * Holds the subview lookups made once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		View breakoutRoot;
		TextView txvBreakOutTitle;

		View exTitleRoot;
		TextView txvStartMonth;
		TextView txvStartDay;
		TextView txvStartDate;
		TextView txvEndMonth;
		TextView txvEndDay;
		TextView txvEndDate;
		View viewDealDvdr;
		TextView txvEventDayDate;
		TextView txvEventName;
		ImageView imgDeal;
	}
}
