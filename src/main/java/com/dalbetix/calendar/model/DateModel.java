/*
 * Holds the content shown for one date: a timestamp, a data version, a description, an image URL,
 * a destination name, a preferred visit time, a photo credit, a holiday type, and an optional
 * ImageModel. It implements Parcelable so it can be flattened into a Parcel and rebuilt through
 * CREATOR. Only the eight scalar fields are parcelled, so imageModel is not carried across; a copy
 * rebuilt from a Parcel has it null until setImageModel is called.
 */
package com.dalbetix.calendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dbydx.model.IModel;

/**
 * Holds data corresponding to a particular date(imageUrl, description
 * etc..)
 * 
 */
public class DateModel implements IModel, Parcelable {

	private long dateMillis;
	private String dataVersion;
	private String description;
	private String imageUrl;
	private String destinationName;
	private String prefVisitTime;
	private String photoCredit;
	private String holidayType;
	/**
	 * Set separately from imageUrl; changing imageUrl does not change or clear this model.
	 */
	private ImageModel imageModel;

	public DateModel() {

	}

	/**
	 * The parameter order puts imageUrl before description, which is not the field order, so
	 * callers must match positions.
	 */
	public DateModel(long dateMillis, String dataVersion, String imageUrl,
			String description, String destinationName, String prefVisitTime,
			String photoCredit, String holidayType) {
		super();
		this.dateMillis = dateMillis;
		this.dataVersion = dataVersion;
		this.description = description;
		this.imageUrl = imageUrl;
		this.destinationName = destinationName;
		this.prefVisitTime = prefVisitTime;
		this.photoCredit = photoCredit;
		this.holidayType = holidayType;
	}

	public long getDateMillis() {
		return dateMillis;
	}

	public void setDateMillis(long dateMillis) {
		this.dateMillis = dateMillis;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getPrefVisitTime() {
		return prefVisitTime;
	}

	public void setPrefVisitTime(String prefVisitTime) {
		this.prefVisitTime = prefVisitTime;
	}

	public String getPhotoCredit() {
		return photoCredit;
	}

	public void setPhotoCredit(String photoCredit) {
		this.photoCredit = photoCredit;
	}

	public String getHolidayType() {
		return holidayType;
	}

	public void setHolidayType(String holidayType) {
		this.holidayType = holidayType;
	}

	public ImageModel getImageModel() {
		return imageModel;
	}

	public void setImageModel(ImageModel imageModel) {
		this.imageModel = imageModel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here has to match the read order in DateModel(Parcel) exactly.
		dest.writeLong(dateMillis);
		dest.writeString(dataVersion);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(destinationName);
		dest.writeString(prefVisitTime);
		dest.writeString(photoCredit);
		dest.writeString(holidayType);
	}

	/**
	 * Restores the eight parcelled fields in write order and leaves imageModel null.
	 */
	public DateModel(Parcel in) {
		dateMillis = in.readLong();
		dataVersion = in.readString();
		description = in.readString();
		imageUrl = in.readString();
		destinationName = in.readString();
		prefVisitTime = in.readString();
		photoCredit = in.readString();
		holidayType = in.readString();
	}

	/**
	 * Parcelable requires this public static field to be named CREATOR.
	 */
	public static final Parcelable.Creator<DateModel> CREATOR = new Parcelable.Creator<DateModel>() {
		@Override
		public DateModel createFromParcel(Parcel in) {
			return new DateModel(in);
		}

		@Override
		public DateModel[] newArray(int size) {
			return new DateModel[size];
		}
	};

}
