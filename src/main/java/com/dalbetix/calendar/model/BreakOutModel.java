/*
 * Value object for one entry that is either an event or a period, with a title, a start and end
 * value, a month index, a date string and a deal URL. It implements Parcelable so it can be
 * flattened into a Parcel and rebuilt. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order, and CREATOR is what the framework calls to rebuild
 * instances.
 */
package com.dalbetix.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dbydx.model.IModel;

/**
 * Holds Break Out information
 * 
 */
public class BreakOutModel implements IModel, Parcelable {

	/**
	 * Sent through the Parcel as a single byte, because the class writes it with writeByte.
	 */
	private boolean isEvent;
	private String title;
	private long periodStart;
	private long periodEnd;
	private String eventName;
	private int monthIndex;
	private String eventDate;
	private String dealUrl;

	public BreakOutModel() {
	}

	/**
	 * The parameter order differs from the field order: title comes second to last, after
	 * eventName and eventDate, so callers must match positions carefully.
	 */
	public BreakOutModel(boolean isEvent, int monthIndex, long periodStart,
			long periodEnd, String eventName, String eventDate, String title,
			String dealUrl) {
		this.isEvent = isEvent;
		this.title = title;
		this.periodStart = periodStart;
		this.periodEnd = periodEnd;
		this.eventName = eventName;
		this.monthIndex = monthIndex;
		this.eventDate = eventDate;
		this.dealUrl = dealUrl;
	}

	public boolean isEvent() {
		return isEvent;
	}

	public void setEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(long periodStart) {
		this.periodStart = periodStart;
	}

	public long getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(long periodEnd) {
		this.periodEnd = periodEnd;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getMonthIndex() {
		return monthIndex;
	}

	public void setMonthIndex(int monthIndex) {
		this.monthIndex = monthIndex;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	/**
	 * @return the dealUrl
	 */
	public String getDealUrl() {
		return dealUrl;
	}

	/**
	 * @param dealUrl
	 *            the dealUrl to set
	 */
	public void setDealUrl(String dealUrl) {
		this.dealUrl = dealUrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// true is written as 1 and false as 0; the reader treats any non-zero byte as true.
		dest.writeByte((byte) (isEvent ? 1 : 0));
		dest.writeString(this.title);
		dest.writeLong(this.periodStart);
		dest.writeLong(this.periodEnd);
		dest.writeString(this.eventName);
		dest.writeInt(this.monthIndex);
		dest.writeString(this.eventDate);
		dest.writeString(this.dealUrl);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; adding a field means changing
	 * both methods at the same position.
	 */
	public BreakOutModel(Parcel source) {
		this.isEvent = (source.readByte() != 0);
		this.title = source.readString();
		this.periodStart = source.readLong();
		this.periodEnd = source.readLong();
		this.eventName = source.readString();
		this.monthIndex = source.readInt();
		this.eventDate = source.readString();
		this.dealUrl = source.readString();
	}

	/**
	 * Parcelable requires this public static field to be named CREATOR.
	 */
	public static final Parcelable.Creator<BreakOutModel> CREATOR = new Parcelable.Creator<BreakOutModel>() {

		@Override
		public BreakOutModel createFromParcel(Parcel source) {
			return new BreakOutModel(source);
		}

		@Override
		public BreakOutModel[] newArray(int size) {
			// The array is sized but its slots stay null.
			return new BreakOutModel[size];
		}

	};

}
